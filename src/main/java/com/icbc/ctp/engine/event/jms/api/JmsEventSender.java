/*
 * Sends an event to a JMS subscriber. doSend checks that the detail info is JMS and builds a JNDI
 * environment from it. sendMessage then opens an InitialContext, looks up the connection factory
 * and destination, and sends one message. It uses one of two shared JmsTemplates, chosen by the
 * subscriber's type. The templates are static and shared by every call, so sendMessage locks the
 * chosen one while it sets the factory and sends.
 */
package com.icbc.ctp.engine.event.jms.api;

import com.icbc.ctp.engine.event.api.IEvent;
import com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo;
import com.icbc.ctp.engine.event.spi.send.AbstractEventSender;
import com.icbc.ctp.infra.spring.jms.core.JmsTemplate;
import com.icbc.ctp.infra.spring.jms.core.MessageCreator;
import com.icbc.ctp.infra.spring.jms.support.converter.MessageConverter;
import com.icbc.ctp.infra.spring.jms.support.converter.SimpleMessageConverter;
import com.icbc.ctp.utility.StringUtil;

import java.util.Properties;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * 功能:将事件内容作为jms消息发送到订阅方指定的jms目的地
 */
public class JmsEventSender extends AbstractEventSender {
	
	/**
	 * Shared by all senders and threads, and its connection factory is reset on every send, which
	 * is why sendMessage synchronizes on it.
	 */
	private static JmsTemplate jmsQueueTemplate = new JmsTemplate();
	private static JmsTemplate jmsTopicTemplate = new JmsTemplate();
	
	static {
		jmsQueueTemplate.setPubSubDomain(false);
		jmsTopicTemplate.setPubSubDomain(true);
	}
	
	private static MessageConverter messageConverter = new SimpleMessageConverter();

	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.spi.send.AbstractEventSender#doSend(com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo, com.icbc.ctp.engine.event.api.IEvent)
	 */
	@Override
	protected void doSend(ISubscriberDetailInfo detailInfo, IEvent event) throws Exception {
		// 解析订阅者信息
		if (!(detailInfo instanceof IJmsSubscriberDetailInfo)) {
			// Thrown before the try below, so it reaches the caller unwrapped.
			throw new IllegalArgumentException("SubscriberDetailInfo is not Jms!");
		}
		
		IJmsSubscriberDetailInfo jmsDetailInfo = (IJmsSubscriberDetailInfo)detailInfo;
		
		String connectionFactoryName = jmsDetailInfo.getConnectionFactoryJndiName();
		String destName = jmsDetailInfo.getDestinationJndiName();

		Object message = toMessageData(event);

		Properties jndiEnvironment = getJndiEnvProp(jmsDetailInfo);
		
		String type = jmsDetailInfo.getType();
		// A missing type falls through to the queue template, as does any value other than
		// "topic".
		if (type == null) {
			type = "";
		}

		try {
			if ("topic".equalsIgnoreCase(type.trim())) {
				sendMessage(jmsTopicTemplate, jndiEnvironment, connectionFactoryName, destName, message, event);
			} else {
				sendMessage(jmsQueueTemplate, jndiEnvironment, connectionFactoryName, destName, message, event);
			}
		} catch (Throwable e) {
			// Any failure in lookup or send, Errors included, is rewrapped with the subscriber
			// detail in the message.
			throw new Exception("JMS send event [" + detailInfo + "] error,", e);
		}
	}
	
	private static Properties getJndiEnvProp(IJmsSubscriberDetailInfo detailInfo) {
		// Extension properties go in first, so the standard keys put below replace same-named
		// entries. Properties rejects null values, so a null factory class or provider URL throws
		// NullPointerException here, before doSend's try.
		Properties props = new Properties();
		props.putAll(detailInfo.getExtProperty());
		props.put(Context.INITIAL_CONTEXT_FACTORY, detailInfo.getInitialContextFactory());
		props.put(Context.PROVIDER_URL, detailInfo.getProviderUrl());
		String type = detailInfo.getType();
		if (type != null && "topic".equalsIgnoreCase(type.trim())){
			// Maps the destination name to itself under a "topic." or "queue." key; for example,
			// queue destination "orders" adds queue.orders=orders.
			props.put("topic."+detailInfo.getDestinationJndiName(), detailInfo.getDestinationJndiName());
		} else {
			props.put("queue."+detailInfo.getDestinationJndiName(), detailInfo.getDestinationJndiName());
		}
		// Blank credentials are left out of the environment.
		if(StringUtil.isNotNullAndBlank(detailInfo.getPrincipal())) {
			props.put(Context.SECURITY_PRINCIPAL, detailInfo.getPrincipal());
		}
		if(StringUtil.isNotNullAndBlank(detailInfo.getPassword())) {
			props.put(Context.SECURITY_CREDENTIALS, detailInfo.getPassword());
		}
		return props;
	}
	
	private static void sendMessage(final JmsTemplate jmsTemplate, final Properties jndiEnvironment,
		final String connectionFactoryJndiName, final String destJndiName,
		final Object message, final IEvent event) throws Exception {
		InitialContext iniCtx = null;
		try {
			// A fresh context is made for each send and closed in finally; a close failure is
			// ignored so it cannot hide the send's result.
			iniCtx = new InitialContext(jndiEnvironment);
			// The lock spans both the set and the send, so another thread cannot swap the
			// connection factory in between.
			synchronized (jmsTemplate) {
			jmsTemplate.setConnectionFactory((ConnectionFactory) lookup(iniCtx, JNDI_PREFIX, connectionFactoryJndiName));
			jmsTemplate.send(
					(Destination) lookup(iniCtx, JNDI_PREFIX, destJndiName), new MessageCreator() {
						public Message createMessage(Session session) throws JMSException {
							Message sendMessage = messageConverter.toMessage(message, session);
							
							sendMessage.setStringProperty("SerialNO", event.getSerialNO());
							sendMessage.setStringProperty("SubscriberID", event.getSubscriberId());
							sendMessage.setStringProperty("EventID", event.getEventId());
							sendMessage.setStringProperty("EventServiceId", event.getEventServiceId());
							
							return sendMessage;
						}
					});
			}
		} finally {
			try {
				if (iniCtx != null) iniCtx.close();
			} catch (NamingException ignore) {
			}
		}
	}

	private static final String JNDI_PREFIX = "java:comp/env/";

	/**
	 * 按名称查找JNDI对象，找不到时加上或去掉前缀后再查找一次
	 */
	@SuppressWarnings("unchecked")
	private static <T> T lookup(InitialContext iniCtx, String prefix, String name) throws Exception {
		// A failure or a null result triggers one retry. "jms/CF" becomes "java:comp/env/jms/CF",
		// and "java:comp/env/jms/CF" becomes "jms/CF". If the retry also fails, its exception
		// propagates and the first one is dropped.
		T t = null;
		try {
			t = (T) iniCtx.lookup(name);
			if (t == null) throw new RuntimeException("not exist.");
			return t;
		} catch (Exception e) {
			if (name.startsWith(prefix)) {
				name = name.substring(prefix.length());
			} else {
				name = prefix + name;
			}
			return (T) iniCtx.lookup(name);
		}
	}
}
