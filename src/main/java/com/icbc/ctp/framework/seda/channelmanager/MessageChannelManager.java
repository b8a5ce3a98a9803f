package com.icbc.ctp.framework.seda.channelmanager;

import com.icbc.ctp.framework.seda.core.MessageChannel;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the channels by name; routers find their destination here.
 */
public class MessageChannelManager {

	public static final MessageChannelManager INSTANCE = new MessageChannelManager();

	private final ConcurrentHashMap<String, MessageChannel> channels = new ConcurrentHashMap<String, MessageChannel>();

	private MessageChannelManager() {
	}

	/**
	 * Registers the channel under its name, replacing a channel of the same name.
	 */
	public void addChannel(MessageChannel channel) {
		if (channel == null || channel.getName() == null) {
			throw new IllegalArgumentException("A channel needs a name to be registered: " + channel);
		}
		channels.put(channel.getName(), channel);
	}

	/**
	 * @return the removed channel, or null
	 */
	public MessageChannel removeChannel(String name) {
		return name == null ? null : channels.remove(name);
	}

	/**
	 * @return the channel of that name, or null
	 */
	public MessageChannel getChannel(String name) {
		return name == null ? null : channels.get(name);
	}
}
