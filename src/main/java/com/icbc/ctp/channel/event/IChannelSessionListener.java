/*
 * Declares the callbacks a listener implements for session creation, destruction and timeout, each
 * of which may throw EventHandledException.
 */
package com.icbc.ctp.channel.event;

import com.icbc.ctp.event.IEventListener;
import com.icbc.ctp.event.exception.EventHandledException;

public interface IChannelSessionListener extends IEventListener {
	public void onSessionCreated(IChannelSessionEvent event)
			throws EventHandledException;

	public void onSessionDestroyed(IChannelSessionEvent event)
			throws EventHandledException;

	public void onSessionOvertime(IChannelSessionEvent event)
			throws EventHandledException;
}
