/*
 * Default IChannelContextCreator; each call returns a new ChannelContext built with its
 * no-argument constructor.
 */
package com.icbc.ctp.channel.flow.impl;

import com.icbc.ctp.channel.ChannelContext;
import com.icbc.ctp.channel.flow.IChannelContextCreator;

public class ChannelContextCreator implements IChannelContextCreator {

	@Override
	public ChannelContext createContext() {
		return new ChannelContext();
	}
}
