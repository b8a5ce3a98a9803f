/*
 * Re-exposes the channel-package session listener class under this package, adding nothing.
 */
package com.icbc.ctp.event;

public class ChannelSessionListener extends
		com.icbc.ctp.channel.event.ChannelSessionListener {

}
