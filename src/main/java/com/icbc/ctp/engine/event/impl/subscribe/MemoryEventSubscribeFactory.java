/*
 * Hands out the one MemoryEventSubscribe it creates, so all getEventSubscribe calls on a factory
 * share the same subscriptions.
 */
package com.icbc.ctp.engine.event.impl.subscribe;

import com.icbc.ctp.engine.event.api.subscribe.EventSubscribeFactory;
import com.icbc.ctp.engine.event.api.subscribe.IEventSubscribe;

/**
 * <p>
 * 事件的内存订阅器的工厂。
 * </p>
 */
public class MemoryEventSubscribeFactory extends EventSubscribeFactory {
	
	private MemoryEventSubscribe subscribe = new MemoryEventSubscribe();

	@Override
	public IEventSubscribe getEventSubscribe() {
		return subscribe;
	}

}
