package com.icbc.ctp.framework.seda.channel;

import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.framework.seda.core.MessageChannel;
import com.icbc.ctp.framework.seda.message.MessageDeliveryException;

/**
 * Base of the channels: holds the name and checks the message before the subclass sends it.
 */
public abstract class AbstractMessageChannel implements MessageChannel {

	private volatile String name;

	/**
	 * Sets the name the channel is known and registered by.
	 */
	public void setBeanName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public final boolean send(Message<?> message) {
		return send(message, -1);
	}

	public final boolean send(Message<?> message, long timeout) {
		if (message == null) {
			throw new MessageDeliveryException(null, "Can't send a null message to channel '" + name + "'.");
		}
		return doSend(message, timeout);
	}

	/**
	 * @param timeout milliseconds to wait at most; negative waits as long as needed
	 */
	protected abstract boolean doSend(Message<?> message, long timeout);

	public String toString() {
		return getClass().getSimpleName() + "[" + name + "]";
	}
}
