/*
 * Builds a session event that holds a session and a caller-supplied type string, and always names
 * the same event chain.
 */
package com.icbc.ctp.channel.event.impl;

import com.icbc.ctp.channel.IChannelSession;
import com.icbc.ctp.event.IChannelSessionEvent;
import com.icbc.ctp.event.impl.AbstractEvent;

public class ChannelSessionEvent extends AbstractEvent implements
		IChannelSessionEvent {

	private IChannelSession session;

	/**
	 * Every instance is bound to the chain "sessionListenerChain", so only the type argument
	 * decides which listener callback runs.
	 */
	public ChannelSessionEvent(String type, IChannelSession session) {
		setEventChainName("sessionListenerChain");
		setEventType(type);
		this.session = session;
	}

	@Override
	public IChannelSession getSession() {
		return session;
	}
}
