/*
 * Re-exposes the channel-package session listener interface here, declaring no members.
 */
package com.icbc.ctp.event;

public interface IChannelSessionListener extends
		com.icbc.ctp.channel.event.IChannelSessionListener {

}
