/*
 * Shared front end for subscriber-detail resolvers. An XML string that is blank or cannot be
 * parsed yields null. Parsed elements are passed to doFromXml together with their protocol
 * attribute, and toXml maps a null argument to null before calling doToXml.
 */
package com.icbc.ctp.engine.event.spi.subscribe;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo;
import com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfoResolver;
import com.icbc.ctp.utility.StringUtil;
import com.icbc.ctp.utility.XmlUtil;

import org.w3c.dom.Element;

/**
 * 订阅者详细信息解析器 抽象接口 实现。
 * 
 */
public abstract class AbstractSubscriberDetailInfoResolver implements ISubscriberDetailInfoResolver
{
	private static Log log = LogFactory.getLog(AbstractSubscriberDetailInfoResolver.class);
	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfoResolver#fromXml(java.lang.String)
	 */
	public ISubscriberDetailInfo fromXml(String xml)
	{
		if (StringUtil.isNullOrBlank(xml))
		{
			return null;
		}
		// Any exception, whether from parsing or from the subclass's doFromXml, is logged with the
		// input text and turned into null. Callers must therefore check the result for null rather
		// than catch an exception.
		try
		{
			return fromXml(XmlUtil.parseString(xml).getDocumentElement());
		} catch (Exception e)
		{
			log.error("Xml[{0}] cannot parse!", new Object[]{xml}, e);
			return null;
		}
	}
	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfoResolver#fromXml(org.w3c.dom.Element)
	 */
	public ISubscriberDetailInfo fromXml(Element elem)
	{
		// Under DOM rules a missing attribute gives an empty string, not null, so doFromXml always
		// receives a non-null protocol.
		String protocol = elem.getAttribute("protocol");
		
		return doFromXml(protocol, elem);
	}
	/**
	 * 根据给定的接口协议名称，解析 DOM 元素。
	 * 
	 */
	protected abstract ISubscriberDetailInfo doFromXml(String protocol, Element elem);
	
	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfoResolver#toXml(com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo)
	 */
	public String toXml(ISubscriberDetailInfo detailInfo)
	{
		if (detailInfo == null)
		{
			return null;
		}
		return doToXml(detailInfo);
	}
	/**
	 * 转换某一种订阅者详细信息 的 XML 表示。
	 * 
	 */
	protected abstract String doToXml(ISubscriberDetailInfo detailInfo);
}
