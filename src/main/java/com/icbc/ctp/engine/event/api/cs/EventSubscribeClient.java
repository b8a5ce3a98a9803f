/*
 * Client helpers for subscribing to, and unsubscribing from, the common event service. Both
 * validate their arguments, build an XML body by string concatenation with method subscribe or
 * removeSubscribe, and post it through HttpClientUtil. On the server these bodies are routed to
 * SubscribeServiceInvoker and RemoveSubscribeServiceInvoker, which read the same element names
 * used here.
 */
package com.icbc.ctp.engine.event.api.cs;

import com.icbc.ctp.engine.event.api.subscribe.SubscriberDetailInfoResolverManager;
import com.icbc.ctp.engine.event.api.subscribe.SubscriberInfo;
import com.icbc.ctp.engine.event.impl.HttpClientUtil;
import com.icbc.ctp.utility.StringUtil;

import java.io.IOException;

/***
 * 公共事件服务订阅客户端工具类，用于订阅者向公共事件服务中心订阅，和取消订阅。
 *
 */
public class EventSubscribeClient {

	/** 添加订阅
	 * @param host 服务主机IP地址。
	 * @param port 服务端口。
	 * @param contextRoot 服务上下文。
	 * @param info 订阅信息。
	 * @throws IOException IO异常。
	 */
	public static void subscribe(String host, int port, String contextRoot,
			SubscriberInfo info) throws IOException {
		if(StringUtil.isNullOrBlank(host)){
			throw new IllegalArgumentException("Host is null!");
		}
		if(port == 0){
			throw new IllegalArgumentException("Port is zero!");
		}
		if(StringUtil.isNullOrBlank(contextRoot)){
			throw new IllegalArgumentException("ContextRoot is null!");
		}
		if(info == null){
			throw new IllegalArgumentException("SubscriberInfo is null!");
		}
		if(StringUtil.isNullOrBlank(info.getSubscriberId())){
			throw new IllegalArgumentException("SubscriberId is null!");
		}

		// Event id lists travel as comma-joined text, which the server splits on commas. Detail
		// info, when present, is appended as XML produced by the resolver registered for its
		// protocol, and the server reads it back from a subscriber-detail-info element through the
		// same resolver registry.
		HttpClientUtil.request(host, port, contextRoot,
				("<root>"
						+ "<method>subscribe</method>"
						+ "<param>"
						+ "<event-subscriber-id>" + info.getSubscriberId() + "</event-subscriber-id>"
						+ "<include-events>" + concat(info.getIncludeEvents(), ",") + "</include-events>"
						+ "<exclude-events>" + concat(info.getExcludeEvents(), ",") + "</exclude-events>"
						+ (info.getDetailInfo() == null ? "" : SubscriberDetailInfoResolverManager.getInstance().
								getResolver(info.getDetailInfo().getProtocol()).toXml(info.getDetailInfo()))
								+ "</param>"
								+ "</root>").getBytes());
	}

	/** 取消订阅
	 * @param host 服务主机地址。
	 * @param port 服务端口。
	 * @param contextRoot 服务上下文。
	 * @param subscriberId 订阅者ID。
	 * @throws IOException IO异常。
	 */
	public static void remove(String host, int port, String contextRoot,
			String subscriberId) throws IOException {
		if(StringUtil.isNullOrBlank(host)){
			throw new IllegalArgumentException("Host is null!");
		}
		if(port == 0){
			throw new IllegalArgumentException("Port is zero!");
		}
		if(StringUtil.isNullOrBlank(contextRoot)){
			throw new IllegalArgumentException("ContextRoot is null!");
		}
		if(StringUtil.isNullOrBlank(subscriberId)){
			throw new IllegalArgumentException("SubscriberId is null!");
		}

		HttpClientUtil.request(host, port, contextRoot,
				("<root>"
						+ "<method>removeSubscribe</method>"
						+ "<param>"
						+ "<event-subscriber-id>" + subscriberId + "</event-subscriber-id>"
						+ "</param>"
						+ "</root>").getBytes());
	}

	/**
	 * 字符串数组元素链接
	 * @param array
	 * @param split
	 * @return
	 */
	private static String concat(String[] array, String split){
		// Null or empty arrays give an empty string, so the element is sent with no content.
		if(array == null || array.length == 0){
			return "";
		}
		StringBuilder buf = new StringBuilder();
		for (String s : array) {
			if(StringUtil.isNotNullAndBlank(s)){
				// Each kept item is prefixed with the separator and blank items are skipped.
				// substring(1) then drops exactly one leading character, matching the
				// one-character "," that both callers pass. Example: {"A", "", "B"} builds ",A,B"
				// and returns "A,B".
				buf.append(split).append(s);
			}
		}
		return buf.length() > 0 ? buf.substring(1) : "";
	}
}
