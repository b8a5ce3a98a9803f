/*
 * Sends a receipt call to the common event service over HTTP. After checking the host, port,
 * context root and that the info carries a serial number, it posts an XML body with method
 * receipt. On the server this body is routed to ReceiptServiceInvoker, which reads back the same
 * three param elements.
 */
package com.icbc.ctp.engine.event.api.cs;

import com.icbc.ctp.engine.event.api.receipt.ReceiptorInfo;
import com.icbc.ctp.engine.event.impl.HttpClientUtil;
import com.icbc.ctp.utility.StringUtil;

import java.io.IOException;

/***
 * 公共事件服务Receipt客户端工具类，用于发布端返回事件发送成功回记调用
 *
 */
public class EventReceiptClient {

	/**
	 * 回执方法
	 *
	 * @param host
	 * @param port
	 * @param contextRoot
	 * @param info
	 * @throws IOException
	 */
	public static void receipt(String host, int port, String contextRoot, ReceiptorInfo info) throws IOException{
		if(StringUtil.isNullOrBlank(host)){
			throw new IllegalArgumentException("Host is null!");
		}
		if(port == 0){
			throw new IllegalArgumentException("Port is zero!");
		}
		if(StringUtil.isNullOrBlank(contextRoot)){
			throw new IllegalArgumentException("ContextRoot is null!");
		}
		if(info == null || StringUtil.isNullOrBlank(info.getEventSerialNo())){
			throw new IllegalArgumentException("ReceiptorInfo is null!");
		}

		// Only the serial number is checked, so a null subscriber id or event id is written into
		// the body as the literal text null.
		HttpClientUtil.request(host, port, contextRoot,
				("<root>"
						+ "<method>receipt</method>"
						+ "<param>"
						+ "<event-subscriber-id>" + info.getSubscriberId() + "</event-subscriber-id>"
						+ "<event-id>" + info.getEventId() + "</event-id>"
						+ "<event-serial-no>" + info.getEventSerialNo() + "</event-serial-no>"
						+ "</param>"
						+ "</root>").getBytes());
	}
}
