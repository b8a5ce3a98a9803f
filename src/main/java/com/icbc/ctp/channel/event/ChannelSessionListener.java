/*
 * Provides a session listener that routes session events to a callback chosen by the event type
 * string. handleEvent reads the type and calls onSessionCreated, onSessionDestroyed or
 * onSessionOvertime, whose bodies here are empty, so events are accepted and otherwise ignored.
 */
package com.icbc.ctp.channel.event;

import com.icbc.ctp.event.IEvent;
import com.icbc.ctp.event.exception.EventHandledException;

public class ChannelSessionListener implements com.icbc.ctp.event.IChannelSessionListener {

	@Override
	public void onSessionCreated(IChannelSessionEvent event)
			throws EventHandledException {

	}

	@Override
	public void onSessionDestroyed(IChannelSessionEvent event)
			throws EventHandledException {

	}

	@Override
	public void onSessionOvertime(IChannelSessionEvent event)
			throws EventHandledException {

	}

	@Override
	public String getEventListenerName() {
		return "ChannelSessionListener";
	}

	/**
	 * Event types other than the three session type strings fall through with no call. A matching
	 * event must be a channel session event, or the cast throws ClassCastException.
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
