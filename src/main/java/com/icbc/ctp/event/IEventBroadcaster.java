package com.icbc.ctp.event;

import com.icbc.ctp.event.exception.EventHandledException;

/**
 * GenericEventBroadcaster routes by getEventChainName() and drops events that have no matching
 * chain.
 */
public interface IEventBroadcaster {
	/**
	 * 广播事件
	 * 
	 * @param event
	 * @throws EventHandledException
	 */
	public void broadcastEvent(IEvent event) throws EventHandledException;
}
