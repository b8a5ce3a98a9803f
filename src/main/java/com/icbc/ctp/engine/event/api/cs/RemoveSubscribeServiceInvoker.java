/*
 * Server-side handler for removeSubscribe calls, matched on the method name ignoring case. It
 * reads the subscriber id from root/param and asks the subscription store from
 * EventSubscribeFactory to drop it. It returns null, so the servlet replies with its no-result
 * text.
 */
package com.icbc.ctp.engine.event.api.cs;

import com.icbc.ctp.engine.event.api.subscribe.EventSubscribeFactory;
import com.icbc.ctp.engine.event.api.subscribe.IEventSubscribe;
import com.icbc.ctp.utility.XmlUtil;

import org.w3c.dom.Document;

/***
 * 事件公共服务取消订阅调用器
 *
 */
public class RemoveSubscribeServiceInvoker extends AbstractDocumentEventCommonServiceInvoker {
	private IEventSubscribe eventSubscribe = null;
	private IEventSubscribe getEventSubscribe() {
		if(eventSubscribe == null){
			// Fetched from the factory on first use and cached for later calls.
			this.eventSubscribe = EventSubscribeFactory.getInstance().getEventSubscribe();
		}
		return eventSubscribe;
	}

	@Override
	protected boolean doAccept(String methodName, Document doc) {
		if("removeSubscribe".equalsIgnoreCase(methodName)){
			return true;
		}
		return false;
	}

	@Override
	protected byte[] doInvoke(Document doc) {
		String subscriberId = XmlUtil.getNodeValue(XmlUtil.findNode(doc, "root/param/event-subscriber-id"));

		getEventSubscribe().removeSubscribe(subscriberId);

		return null;
	}

}
