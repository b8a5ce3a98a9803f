/*
 * Getters and setters for where a JMS subscriber receives events: JNDI environment settings,
 * credentials, connection factory and destination names, and a type.
 * JmsSubscriberDetailInfoResolver fills these and JmsEventSender reads them.
 */
package com.icbc.ctp.engine.event.jms.api;

import com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo;

/**
 * 功能描述 ：用于描述jms订阅者的详细配置信息
 */
public interface IJmsSubscriberDetailInfo extends ISubscriberDetailInfo {
	
	String getConnectionFactoryJndiName();
	void setConnectionFactoryJndiName(String jndiName);
	
	String getDestinationJndiName();
	void setDestinationJndiName(String jndiName);
	
	String getInitialContextFactory();
	void setInitialContextFactory(String initialContextFactory);
	
	String getPassword();
	void setPassword(String password);
	
	String getPrincipal();
	void setPrincipal(String principal);
	
	String getProviderUrl();
	void setProviderUrl(String providerUrl);
	
	/**
	 * JmsEventSender treats "topic" (trimmed, any case) as a topic; null or any other value means
	 * a queue.
	 */
	String getType();
	void setType(String type);
}
