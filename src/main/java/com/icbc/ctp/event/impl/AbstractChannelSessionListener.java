/*
 * Re-exposes the channel-package abstract session listener here without adding members.
 */
package com.icbc.ctp.event.impl;

public abstract class AbstractChannelSessionListener extends
		com.icbc.ctp.channel.event.impl.AbstractChannelSessionListener {

}
