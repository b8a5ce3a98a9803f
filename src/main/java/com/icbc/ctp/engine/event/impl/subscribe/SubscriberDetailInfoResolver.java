/*
 * Converts subscriber detail info to and from XML. doFromXml builds a fresh info from the global
 * factory, sets the given protocol and copies every ext-property/entry key and value attribute
 * into it. doToXml writes the protocol and entries back in that same entry shape, escaping each
 * attribute with escapeAttr.
 */
package com.icbc.ctp.engine.event.impl.subscribe;

import com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo;
import com.icbc.ctp.engine.event.api.subscribe.SubscriberDetailInfoFactory;
import com.icbc.ctp.engine.event.spi.subscribe.AbstractSubscriberDetailInfoResolver;
import com.icbc.ctp.utility.XmlUtil;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

/**
 * <p>
 * CTP中事件消息的接收方信息的转换器。
 * </p>
 *
 */
public class SubscriberDetailInfoResolver extends AbstractSubscriberDetailInfoResolver {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.icbc.ctp.engine.event.spi.subscribe.
	 * AbstractSubscriberDetailInfoResolver
	 * #doFromXml(java.lang.String, org.w3c.dom.Element)
	 */
	@Override
	protected ISubscriberDetailInfo doFromXml(String protocol, Element elem) {
		ISubscriberDetailInfo info =  SubscriberDetailInfoFactory.getInstance().newDetailInfo();
		info.setProtocol(protocol);
		// The path is relative to elem; with no entries the first nextNode is null and the info
		// keeps only its protocol.
		NodeIterator it = XmlUtil.findNodeIterator(elem, "ext-property/entry");
		Element elemEntry = (Element)it.nextNode();
		while (elemEntry != null) {
			info.setExtProperty(elemEntry.getAttribute("key"), elemEntry.getAttribute("value"));
			elemEntry = (Element)it.nextNode();
		}
		return info;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.icbc.ctp.engine.event.spi.subscribe.
	 * AbstractSubscriberDetailInfoResolver
	 * #doToXml
	 * (com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo)
	 */
	@Override
	protected String doToXml(ISubscriberDetailInfo info) {
		StringBuilder buf = new StringBuilder();
		buf.append("<subscriber-detail-info");
		// escapeAttr returns null for null, and StringBuilder then appends the text null, so a
		// missing protocol is written as protocol='null'.
		buf.append(" protocol='").append(escapeAttr(info.getProtocol())).append("'>");
		buf.append("<ext-property>");
		// Entries are written in the map's iteration order, which doFromXml does not depend on.
		Iterator<Map.Entry<String, String>> it = info.getExtProperty().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			buf.append("<entry key='").append(escapeAttr(entry.getKey()));
			buf.append("' value='").append(escapeAttr(entry.getValue())).append("'/>");
		}
		buf.append("</ext-property>");
		buf.append("</subscriber-detail-info>");
		return buf.toString();
	}

	/*
	 * 转义XML属性值中的特殊字符，null原样返回
	 */
	public static String escapeAttr(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Example: a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;.
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
