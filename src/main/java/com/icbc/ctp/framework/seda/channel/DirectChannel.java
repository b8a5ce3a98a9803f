package com.icbc.ctp.framework.seda.channel;

import com.icbc.ctp.framework.seda.core.Message;

/**
 * Hands each message to a subscriber on the sender's thread; the subscriber's failure reaches the
 * sender.
 */
public class DirectChannel extends AbstractSubscribableChannel {

	@Override
	protected boolean doSend(Message<?> message, long timeout) {
		nextHandler(message).handleMessage(message);
		return true;
	}
}
