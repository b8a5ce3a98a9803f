package com.icbc.ctp.framework.route;

import com.icbc.ctp.framework.seda.channelmanager.MessageChannelManager;
import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.framework.seda.core.MessageChannel;
import com.icbc.ctp.framework.seda.message.MessageDeliveryException;

/**
 * Sends a message to the registered channel whose name a header of the message holds.
 * <ul>
 * <li>the request router reads "$icbc.request.channel.id";</li>
 * <li>the response router reads the header named by "$icbc.channel.id.field.to.use", or
 * "$icbc.reply.channel.id" when that is absent.</li>
 * </ul>
 */
public abstract class MessageRouter {

	public static final String REQUEST_CHANNEL_HEADER = "$icbc.request.channel.id";

	public static final String REPLY_CHANNEL_HEADER = "$icbc.reply.channel.id";

	public static final String FIELD_TO_USE_HEADER = "$icbc.channel.id.field.to.use";

	private static final MessageRouter REQUEST_ROUTER = new MessageRouter() {
		protected String getChannelName(Message<?> message) {
			return (String) message.getHeaders().get(REQUEST_CHANNEL_HEADER);
		}
	};

	private static final MessageRouter RESPONSE_ROUTER = new MessageRouter() {
		protected String getChannelName(Message<?> message) {
			String field = (String) message.getHeaders().get(FIELD_TO_USE_HEADER);
			if (field == null) {
				field = REPLY_CHANNEL_HEADER;
			}
			return (String) message.getHeaders().get(field);
		}
	};

	/** Routes requests to the channel named in "$icbc.request.channel.id". */
	public static MessageRouter getRequestRouter() {
		return REQUEST_ROUTER;
	}

	/** Routes replies and errors back to the channel the message names for them. */
	public static MessageRouter getResponseRouter() {
		return RESPONSE_ROUTER;
	}

	/**
	 * The name of the destination channel, read from the message; null if it names none.
	 */
	protected abstract String getChannelName(Message<?> message);

	/**
	 * Sends the message to its destination channel. A message naming no registered channel, or one
	 * the channel refuses, throws MessageDeliveryException.
	 */
	public void route(Message<?> message) {
		String name = getChannelName(message);
		if (name == null) {
			throw new MessageDeliveryException(message, "The message names no destination channel.");
		}
		MessageChannel channel = MessageChannelManager.INSTANCE.getChannel(name);
		if (channel == null) {
			throw new MessageDeliveryException(message, "No channel registered as '" + name + "'.");
		}
		if (!channel.send(message)) {
			throw new MessageDeliveryException(message, "Channel '" + name + "' did not accept the message.");
		}
	}
}
