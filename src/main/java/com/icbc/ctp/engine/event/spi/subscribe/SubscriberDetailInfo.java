/*
 * Holds a subscriber's protocol name and a map of string extension properties. The key-based
 * setter keeps null keys and null values out of the map. toString renders the object as XML
 * through the resolver registered for its protocol.
 */
package com.icbc.ctp.engine.event.spi.subscribe;

import com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo;
import com.icbc.ctp.engine.event.api.subscribe.SubscriberDetailInfoResolverManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 事件订阅者详细信息。
 * 
 */
public class SubscriberDetailInfo implements ISubscriberDetailInfo, Serializable
{
	private static final long serialVersionUID = 8526909737144781583L;
	
	private String protocol;
	//扩展属性。
	private HashMap<String, String> extProperty = new HashMap<String, String>();

	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo#getExtProperty()
	 */
	public Map<String, String> getExtProperty()
	{
		// The live map is returned, so any change the caller makes, including adding null keys,
		// goes straight into this object.
		return extProperty;
	}

	
	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo#setExtProperty(java.util.Map)
	 */
	public void setExtProperty(Map<String, String> extProperty)
	{
		if (extProperty != null)
		{
			// Entries are merged, not replaced. Existing keys that are not in the argument stay,
			// and matching keys take the new value.
			this.extProperty.putAll(extProperty);
		}
	}


	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo#getExtProperty(java.lang.String)
	 */
	public String getExtProperty(String key)
	{
		return (key == null ? null : extProperty.get(key));
	}
	
	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo#setExtProperty(java.lang.String, java.lang.String)
	 */
	public void setExtProperty(String key, String value)
	{
		if (key == null || value == null)
		{
			return;
		}
		extProperty.put(key, value);
	}


	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo#removeExtProperty(java.lang.String)
	 */
	public void removeExtProperty(String key)
	{
		if (key == null)
		{
			return;
		}
		
		extProperty.remove(key);
	}

	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo#getProtocol()
	 */
	public String getProtocol()
	{
		return protocol;
	}


	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo#setProtocol(java.lang.String)
	 */
	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}
	
	public String toString()
	{
		// The output is whatever toXml returns on the resolver registered for this protocol, so
		// printing or logging this object goes through that resolver.
		return SubscriberDetailInfoResolverManager.getInstance().getResolver(getProtocol()).toXml(this);
	}
}
