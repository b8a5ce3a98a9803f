/*
 * Converts a JMS subscriber's detail info to and from XML. doFromXml copies every ext-property
 * entry into the detail info, then moves the seven reserved keys out of the extension map into
 * their typed fields. doToXml writes the ordinary extension entries, then writes each non-null
 * typed field as an entry under its reserved key. A written string therefore reads back into the
 * same split between typed fields and extension entries.
 */
package com.icbc.ctp.engine.event.jms.api;

import com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo;
import com.icbc.ctp.engine.event.impl.subscribe.SubscriberDetailInfoResolver;
import com.icbc.ctp.engine.event.spi.subscribe.AbstractSubscriberDetailInfoResolver;
import com.icbc.ctp.utility.XmlUtil;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

/**
 * 功能描述 ：将jms的订阅者详细信息以规定的格式字符串化
 */
public class JmsSubscriberDetailInfoResolver  extends AbstractSubscriberDetailInfoResolver {
	/**
	 * Reserved entry keys. In the XML they sit among the ordinary ext-property entries; in the
	 * object they are typed fields.
	 */
	private static final String initial_context_factory_key = "initial-context-factory";
	private static final String provider_url_key = "provider-url";
	private static final String principal_key = "principal";
	private static final String password_key = "password";
	private static final String connection_factory_jndiname_key = "connection-factory-jndiname";
	private static final String type_key = "type";
	private static final String destination_jndiname_key = "destination-jndiname";

	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.spi.subscribe.AbstractSubscriberDetailInfoResolver#doFromXml(java.lang.String, org.w3c.dom.Element)
	 */
	@Override
	protected IJmsSubscriberDetailInfo doFromXml(String protocol, Element elem) {
		// Each call gets a new instance from the configured factory.
		IJmsSubscriberDetailInfo detailInfo = JmsSubscriberDetailInfoFactory.getInstance().newDetailInfo();
		detailInfo.setProtocol(protocol);
		
		NodeIterator it = XmlUtil.findNodeIterator(elem, "ext-property/entry");//遍历ext-property节点
		// Entries are copied in document order; each element's key and value attributes become one
		// extension property.
		for (Element elemEntry = (Element) it.nextNode(); elemEntry != null; elemEntry = (Element) it.nextNode()) {
			detailInfo.setExtProperty(elemEntry.getAttribute("key"), elemEntry.getAttribute("value"));
		}

		// Reserved keys are read only after all entries are loaded, so their position in the XML
		// does not matter. An absent key yields whatever getExtProperty returns for a missing
		// entry.
		detailInfo.setInitialContextFactory(detailInfo.getExtProperty(initial_context_factory_key));
		detailInfo.setProviderUrl(detailInfo.getExtProperty(provider_url_key));
		detailInfo.setPrincipal(detailInfo.getExtProperty(principal_key));
		detailInfo.setPassword(detailInfo.getExtProperty(password_key));
		detailInfo.setConnectionFactoryJndiName(detailInfo.getExtProperty(connection_factory_jndiname_key));
		detailInfo.setType(detailInfo.getExtProperty(type_key));
		detailInfo.setDestinationJndiName(detailInfo.getExtProperty(destination_jndiname_key));
		
		// Removing them keeps each reserved value in one place; otherwise doToXml would write it
		// twice, once from the extension map and once from its field.
		detailInfo.removeExtProperty(initial_context_factory_key);
		detailInfo.removeExtProperty(provider_url_key);
		detailInfo.removeExtProperty(principal_key);
		detailInfo.removeExtProperty(password_key);
		detailInfo.removeExtProperty(connection_factory_jndiname_key);
		detailInfo.removeExtProperty(type_key);
		detailInfo.removeExtProperty(destination_jndiname_key);
		
		return detailInfo;
	}

	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.spi.subscribe.AbstractSubscriberDetailInfoResolver#doToXml(com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo)
	 */
	@Override
	protected String doToXml(ISubscriberDetailInfo detailInfo) {
		StringBuilder buf = new StringBuilder();
		buf.append("<subscriber-detail-info");
		buf.append(" protocol='").append(detailInfo.getProtocol()).append("'>");
		
		buf.append("<ext-property>");
		// Iteration follows the map's own order; after doFromXml this map holds no reserved keys.
		for (Map.Entry<String, String> entry : detailInfo.getExtProperty().entrySet()) {
			buf.append("<entry key='").append(SubscriberDetailInfoResolver.escapeAttr(entry.getKey())).append("' value='").append(SubscriberDetailInfoResolver.escapeAttr(entry.getValue())).append("'/>");
		}
		// Reserved fields are appended after the ordinary entries. Values are escaped; a null field
		// is not written.
		if (detailInfo instanceof IJmsSubscriberDetailInfo) {
			IJmsSubscriberDetailInfo jmsDetailInfo = (IJmsSubscriberDetailInfo)detailInfo;
			if (jmsDetailInfo.getInitialContextFactory() != null) buf.append("<entry key='").append(initial_context_factory_key).append("' value='").append(SubscriberDetailInfoResolver.escapeAttr(jmsDetailInfo.getInitialContextFactory())).append("'/>");
			if (jmsDetailInfo.getProviderUrl() != null) buf.append("<entry key='").append(provider_url_key).append("' value='").append(SubscriberDetailInfoResolver.escapeAttr(jmsDetailInfo.getProviderUrl())).append("'/>");
			if (jmsDetailInfo.getPrincipal() != null) buf.append("<entry key='").append(principal_key).append("' value='").append(SubscriberDetailInfoResolver.escapeAttr(jmsDetailInfo.getPrincipal())).append("'/>");
			if (jmsDetailInfo.getPassword() != null) buf.append("<entry key='").append(password_key).append("' value='").append(SubscriberDetailInfoResolver.escapeAttr(jmsDetailInfo.getPassword())).append("'/>");
			if (jmsDetailInfo.getConnectionFactoryJndiName() != null) buf.append("<entry key='").append(connection_factory_jndiname_key).append("' value='").append(SubscriberDetailInfoResolver.escapeAttr(jmsDetailInfo.getConnectionFactoryJndiName())).append("'/>");
			if (jmsDetailInfo.getType() != null) buf.append("<entry key='").append(type_key).append("' value='").append(SubscriberDetailInfoResolver.escapeAttr(jmsDetailInfo.getType())).append("'/>");
			if (jmsDetailInfo.getDestinationJndiName() != null) buf.append("<entry key='").append(destination_jndiname_key).append("' value='").append(SubscriberDetailInfoResolver.escapeAttr(jmsDetailInfo.getDestinationJndiName())).append("'/>");
		}
		buf.append("</ext-property>");
		
		// The closing tags mirror the opening ones; the result is a bare fragment with no XML
		// declaration.
		buf.append("</subscriber-detail-info>");
		return buf.toString();
	}
}
