/*
 * Static entry points for creating event-service message builders, either from an existing
 * message, whose payload and headers are copied in, or from a bare payload; each call returns a
 * new DefaultEventServiceMessageBuilderImpl.
 */
package com.icbc.ctp.engine.event.api.message;

import com.icbc.ctp.framework.seda.core.Message;

/**
 * ClassName:EventServiceMessageBuilderProvider<br/>
 * <p>
 * 内核消息创建类
 * @see
 *
 */
public class EventServiceMessageBuilderProvider {
	
	public static <T> IEventServiceMessageBuilder<T> fromMessage(Message<T> message) {
		DefaultEventServiceMessageBuilderImpl<T> builder = new DefaultEventServiceMessageBuilderImpl<T>(message.getPayload(), message);
		return builder;
	}
	  
	public static <T> IEventServiceMessageBuilder<T> withPayload(T payload) {
		DefaultEventServiceMessageBuilderImpl<T> builder = new DefaultEventServiceMessageBuilderImpl<T>(payload, null);
		return builder;
	}

}
