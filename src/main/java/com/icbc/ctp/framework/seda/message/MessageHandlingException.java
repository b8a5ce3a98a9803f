/*
 * Unchecked handler failure. AbstractMessageHandler wraps any non-messaging exception from
 * handleMessageInternal in it, keeping the message and the original cause.
 */
package com.icbc.ctp.framework.seda.message;

import com.icbc.ctp.framework.seda.core.Message;

/**
 * A handler failed while handling a message.
 */
public class MessageHandlingException extends MessagingException {

	private static final long serialVersionUID = 1L;

	public MessageHandlingException(Message<?> failedMessage, String description) {
		super(failedMessage, description);
	}

	public MessageHandlingException(Message<?> failedMessage, String description, Throwable cause) {
		super(failedMessage, description, cause);
	}
}
