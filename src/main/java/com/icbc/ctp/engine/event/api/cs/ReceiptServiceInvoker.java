/*
 * Server-side handler for receipt calls, matched on the method name ignoring case. It copies the
 * subscriber id, event id and serial number from root/param into a ReceiptorInfo and passes it to
 * EventReceipt. It returns null, so the servlet answers with its no-result text.
 */
package com.icbc.ctp.engine.event.api.cs;

import com.icbc.ctp.engine.event.api.receipt.EventReceipt;
import com.icbc.ctp.engine.event.api.receipt.ReceiptorInfo;
import com.icbc.ctp.utility.XmlUtil;

import org.w3c.dom.Document;

/***
 * 事件公共服务receipt调用器，用于在事件发布完成后调用进行修改发布记录。
 *
 */
public class ReceiptServiceInvoker extends AbstractDocumentEventCommonServiceInvoker {
	private EventReceipt eventReceipt = null;
	private EventReceipt getEventReceipt() {
		// Created on the first invoke and reused for later calls.
		if(eventReceipt == null){
			this.eventReceipt  = new EventReceipt();
		}
		return eventReceipt;
	}

	@Override
	protected boolean doAccept(String methodName, Document doc) {
		if("receipt".equalsIgnoreCase(methodName)){
			return true;
		}
		return false;
	}

	@Override
	protected byte[] doInvoke(Document doc) {
		String subscriberId = XmlUtil.getNodeValue(XmlUtil.findNode(doc, "root/param/event-subscriber-id"));
		String eventId = XmlUtil.getNodeValue(XmlUtil.findNode(doc, "root/param/event-id"));
		String eventSerialNo = XmlUtil.getNodeValue(XmlUtil.findNode(doc, "root/param/event-serial-no"));

		ReceiptorInfo info = new ReceiptorInfo();
		info.setSubscriberId(subscriberId);
		info.setEventId(eventId);
		info.setEventSerialNo(eventSerialNo);

		getEventReceipt().receipt(info);

		return null;
	}
}
