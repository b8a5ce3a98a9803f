/*
 * Re-exposes the channel-package session event interface here, declaring no members.
 */
package com.icbc.ctp.event;

public interface IChannelSessionEvent extends
		com.icbc.ctp.channel.event.IChannelSessionEvent {

}
