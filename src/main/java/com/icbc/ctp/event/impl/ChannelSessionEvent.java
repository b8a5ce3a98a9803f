/*
 * Channel-package session event re-exposed here. The constructor forwards the type and session
 * unchanged.
 */
package com.icbc.ctp.event.impl;

import com.icbc.ctp.channel.IChannelSession;

public class ChannelSessionEvent extends
		com.icbc.ctp.channel.event.impl.ChannelSessionEvent {
	public ChannelSessionEvent(String type, IChannelSession session) {
		super(type, session);
	}

}
