/*
 * Converts UDP subscriber details to and from XML. doFromXml builds a fresh object from the
 * factory and copies every ext-property entry into its map. It then moves the multicast-address
 * and multicast-port entries out of the map and into the typed fields. doToXml writes the map
 * entries and then writes the two fields back as entries, so fields and properties share one XML
 * list.
 */
package com.icbc.ctp.engine.event.udp.api;

import com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo;
import com.icbc.ctp.engine.event.impl.subscribe.SubscriberDetailInfoResolver;
import com.icbc.ctp.engine.event.spi.subscribe.AbstractSubscriberDetailInfoResolver;
import com.icbc.ctp.utility.StringUtil;
import com.icbc.ctp.utility.XmlUtil;

import java.util.Iterator;
import java.util.Map.Entry;

import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

/**
 * UDP方式收订阅者详细信息解析器。
 * 
 */
public class UdpSubscriberDetailInfoResolver extends AbstractSubscriberDetailInfoResolver
{
	private static final String multicast_address_key = "multicast-address";
	
	private static final String multicast_port_key = "multicast-port";
	
	
	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.spi.subscribe.AbstractSubscriberDetailInfoResolver#doFromXml(java.lang.String, org.w3c.dom.Element)
	 */
	@Override
	protected IUdpSubscriberDetailInfo doFromXml(String protocol, Element elem)
	{
		IUdpSubscriberDetailInfo info = UdpSubscriberDetailInfoFactory.getInstance().newDetailInfo();
		info.setProtocol(protocol);
		
		// Entries are read from the ext-property child of the given element. An entry missing its
		// key or value attribute gets an empty string from DOM, and that empty string is still
		// stored.
		NodeIterator it = XmlUtil.findNodeIterator(elem, "ext-property/entry");
		
		Element elemEntry = (Element)it.nextNode();
		// 累计扩展属性设置。
		while (elemEntry != null)
		{
			info.setExtProperty(elemEntry.getAttribute("key"), 
					elemEntry.getAttribute("value"));
			elemEntry = (Element)it.nextNode();
		}
		
		
		//设置 multicastAddress。
		info.setMulticastAddress(info.getExtProperty(multicast_address_key));
		// For example, the entries multicast-port='4446' and foo='bar' give port 4446 and a map
		// holding only foo=bar. A blank or absent port leaves whatever value newDetailInfo set. A
		// non-numeric port throws NumberFormatException, which fromXml(String) logs and turns into
		// null.
		String port = info.getExtProperty(multicast_port_key);
		if (StringUtil.isNotNullAndBlank(port))
		{
			//设置 multicastPort。
			info.setMulticastPort(Integer.parseInt(port));
		}
		//移除扩展属性中间的，这些值现在已经从扩展属性中间提出到对象字段中。
		info.removeExtProperty(multicast_address_key);
		// The removal must come after the reads above; otherwise the fields would be set from null
		// values.
		info.removeExtProperty(multicast_port_key);
		
		return info;
	}
	
	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.spi.subscribe.AbstractSubscriberDetailInfoResolver#doToXml(com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo)
	 */
	@Override
	protected String doToXml(ISubscriberDetailInfo info)
	{
		// Output is <subscriber-detail-info protocol='...'><ext-property>, then one <entry key
		// value/> per map entry, then the address (when set) and port entries for UDP info. doFromXml moves
		// the address and port back into fields, so a round trip keeps them.
		StringBuilder buf = new StringBuilder();
		
		buf.append("<subscriber-detail-info");
		buf.append(" protocol='").append(info.getProtocol()).append("'>");
		
			buf.append("<ext-property>");
			
				Iterator<Entry<String, String>> it = info.getExtProperty().entrySet().iterator();
				while (it.hasNext())
				{
					Entry<String, String> entry = it.next();
					buf.append("<entry key='").append(entry.getKey())
						.append("' value='").append(SubscriberDetailInfoResolver.escapeAttr(entry.getValue())).append("'/>");
				}
				// If the map itself also holds either key, that entry is written twice. doFromXml
				// then keeps the later value, which is the one from the field.
				if (info instanceof IUdpSubscriberDetailInfo)
				{
					IUdpSubscriberDetailInfo udpInfo = (IUdpSubscriberDetailInfo)info;
					if (udpInfo.getMulticastAddress() != null)
					{
						buf.append("<entry key='").append(multicast_address_key)
						.append("' value='").append(udpInfo.getMulticastAddress()).append("'/>");
					}
					
					buf.append("<entry key='").append(multicast_port_key)
					.append("' value='").append(udpInfo.getMulticastPort()).append("'/>");
				}
			buf.append("</ext-property>");
		buf.append("</subscriber-detail-info>");
		
		return buf.toString();
	}
}
