/*
 * Extends MessageHandlingException, so a catch of that type also catches rejections;
 * AbstractMessageHandler rethrows it unchanged because it is a MessagingException.
 */
package com.icbc.ctp.framework.seda.message;

import com.icbc.ctp.framework.seda.core.Message;

/**
 * A handler refused a message.
 */
public class MessageRejectedException extends MessageHandlingException {

	private static final long serialVersionUID = 1L;

	public MessageRejectedException(Message<?> failedMessage, String description) {
		super(failedMessage, description);
	}

	public MessageRejectedException(Message<?> failedMessage, String description, Throwable cause) {
		super(failedMessage, description, cause);
	}
}
