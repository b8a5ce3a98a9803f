/*
 * Describes an event that carries the channel session it concerns.
 */
package com.icbc.ctp.channel.event;

import com.icbc.ctp.channel.IChannelSession;
import com.icbc.ctp.event.IEvent;

public interface IChannelSessionEvent extends IEvent {
	public IChannelSession getSession();
}
