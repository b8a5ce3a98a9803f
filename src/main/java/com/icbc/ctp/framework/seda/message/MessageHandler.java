package com.icbc.ctp.framework.seda.message;

import com.icbc.ctp.framework.seda.core.Message;

/**
 * Receives the messages of the channel it subscribes to.
 */
public interface MessageHandler {

	void handleMessage(Message<?> message) throws MessageRejectedException, MessageHandlingException,
			MessageDeliveryException;
}
