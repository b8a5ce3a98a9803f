/*
 * Declares a producer of new channel context objects.
 */
package com.icbc.ctp.channel.flow;

import com.icbc.ctp.channel.ChannelContext;

public interface IChannelContextCreator {
	ChannelContext createContext();
}
