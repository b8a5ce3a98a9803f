/*
 * Gives session listeners a shared handleEvent that picks a callback from the event type string,
 * leaving the listener name and the three callbacks abstract. A subclass only has to implement
 * those four methods to receive created, destroyed and overtime events.
 */
package com.icbc.ctp.channel.event.impl;

import com.icbc.ctp.channel.event.IChannelSessionEvent;
import com.icbc.ctp.event.IChannelSessionListener;
import com.icbc.ctp.event.IEvent;
import com.icbc.ctp.event.exception.EventHandledException;

public abstract class AbstractChannelSessionListener implements IChannelSessionListener{

	@Override
	public abstract String getEventListenerName();
	
	@Override
	public abstract void onSessionCreated(IChannelSessionEvent event) throws EventHandledException;

	@Override
	public abstract void onSessionDestroyed(IChannelSessionEvent event) throws EventHandledException;

	@Override
	public abstract void onSessionOvertime(IChannelSessionEvent event) throws EventHandledException;


	/**
	 * Comparison is by exact type string, so "sessionCreateEventType" reaches onSessionCreated and
	 * any other string is dropped silently. The cast assumes the event carries a session.
	 */
	@Override
	public void handleEvent(IEvent event) throws EventHandledException {
		if ("sessionCreateEventType".equals(event.getEventType()))
			onSessionCreated((IChannelSessionEvent) event);
		else if ("sessionDestroyEventType".equals(event.getEventType()))
			onSessionDestroyed((IChannelSessionEvent) event);
		else if ("sessionOvertimeEventType".equals(event.getEventType()))
			onSessionOvertime((IChannelSessionEvent) event);
	}

}
