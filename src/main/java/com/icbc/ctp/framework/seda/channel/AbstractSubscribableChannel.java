package com.icbc.ctp.framework.seda.channel;

import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.framework.seda.message.MessageDeliveryException;
import com.icbc.ctp.framework.seda.message.MessageHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A point-to-point channel that hands each message to one of its subscribers, taking them in
 * turn. Subclasses decide on which thread the subscriber runs.
 */
public abstract class AbstractSubscribableChannel extends AbstractMessageChannel {

	private final List<MessageHandler> handlers = new CopyOnWriteArrayList<MessageHandler>();

	private final AtomicInteger next = new AtomicInteger();

	/**
	 * @return false if the handler was subscribed already
	 */
	public boolean subscribe(MessageHandler handler) {
		if (handler == null || handlers.contains(handler)) {
			return false;
		}
		return handlers.add(handler);
	}

	public boolean unsubscribe(MessageHandler handler) {
		return handlers.remove(handler);
	}

	/**
	 * The subscriber for the next message. With none subscribed the message can't be delivered.
	 */
	protected MessageHandler nextHandler(Message<?> message) {
		Object[] current = handlers.toArray();
		if (current.length == 0) {
			throw new MessageDeliveryException(message, "Channel '" + getName() + "' has no subscribers.");
		}
		int index = (next.getAndIncrement() & Integer.MAX_VALUE) % current.length;
		return (MessageHandler) current[index];
	}
}
