/*
 * ListenerChain calls this contract for each event and puts the name in its error logs.
 */
package com.icbc.ctp.event;

import com.icbc.ctp.event.exception.EventHandledException;

/**
 * EventListener interface
 * 
 */
public interface IEventListener {
	void handleEvent(IEvent event) throws EventHandledException;

	String getEventListenerName();
}
