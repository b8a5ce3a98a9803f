package com.icbc.ctp.framework.seda.message;

import com.icbc.ctp.framework.seda.core.Message;

/**
 * A message could not be handed to a channel or subscriber.
 */
public class MessageDeliveryException extends MessagingException {

	private static final long serialVersionUID = 1L;

	public MessageDeliveryException(Message<?> failedMessage, String description) {
		super(failedMessage, description);
	}

	public MessageDeliveryException(Message<?> failedMessage, String description, Throwable cause) {
		super(failedMessage, description, cause);
	}
}
