/*
 * Server-side handler for subscribe calls, matched on the method name ignoring case. It rebuilds a
 * SubscriberInfo from the XML that EventSubscribeClient sends and registers it with the
 * subscription store from EventSubscribeFactory. It returns null, so the servlet replies with its
 * no-result text.
 */
package com.icbc.ctp.engine.event.api.cs;

import com.icbc.ctp.engine.event.api.subscribe.EventSubscribeFactory;
import com.icbc.ctp.engine.event.api.subscribe.IEventSubscribe;
import com.icbc.ctp.engine.event.api.subscribe.SubscriberDetailInfoResolverManager;
import com.icbc.ctp.engine.event.api.subscribe.SubscriberInfo;
import com.icbc.ctp.utility.StringUtil;
import com.icbc.ctp.utility.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/***
 * 事件公共服务订阅调用器
 *
 */
public class SubscribeServiceInvoker extends AbstractDocumentEventCommonServiceInvoker {
	private IEventSubscribe eventSubscribe = null;
	private IEventSubscribe getEventSubscribe() {
		if(eventSubscribe == null){
			this.eventSubscribe = EventSubscribeFactory.getInstance().getEventSubscribe();
		}
		return eventSubscribe;
	}

	@Override
	protected boolean doAccept(String methodName, Document doc) {
		if("subscribe".equalsIgnoreCase(methodName)){
			return true;
		}
		return false;
	}

	@Override
	protected byte[] doInvoke(Document doc) {
		String subscriberId = XmlUtil.getNodeValue(XmlUtil.findNode(doc, "root/param/event-subscriber-id"));
		String includeEvents = XmlUtil.getNodeValue(XmlUtil.findNode(doc, "root/param/include-events"));
		String excludeEvents = XmlUtil.getNodeValue(XmlUtil.findNode(doc, "root/param/exclude-events"));
		// The cast assumes the detail node, when present, is an element; a missing node leaves
		// elem null and no protocol is read.
		Element elem = (Element)XmlUtil.findNode(doc, "root/param/subscriber-detail-info");
		String protocol = elem == null ? null : elem.getAttribute("protocol");
		
		SubscriberInfo info = new SubscriberInfo();
		info.setSubscriberId(subscriberId);
		// The lists arrive comma-joined and are split without trimming, so "A,B" gives {"A","B"}.
		// An empty string splits into a one-element array holding "".
		info.setIncludeEvents(includeEvents == null ? null : includeEvents.split(","));
		info.setExcludeEvents(excludeEvents == null ? null : excludeEvents.split(","));
		// Detail info is decoded only when the subscriber-detail-info element has a non-blank
		// protocol attribute; the resolver registered for that protocol then parses the element.
		if(StringUtil.isNotNullAndBlank(protocol)){
			info.setDetailInfo(SubscriberDetailInfoResolverManager.getInstance().
					getResolver(protocol).fromXml(elem));
		}
		getEventSubscribe().subscribe(info);
		
		return null;
	}
}
