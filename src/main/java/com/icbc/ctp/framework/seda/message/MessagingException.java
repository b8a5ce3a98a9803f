package com.icbc.ctp.framework.seda.message;

import com.icbc.ctp.framework.seda.core.Message;

/**
 * Base of the unchecked failures of sending and handling a message; keeps the message concerned.
 */
public class MessagingException extends RuntimeException {

	private static final long serialVersionUID = 6214287456318398407L;

	private final transient Message<?> failedMessage;

	public MessagingException(Message<?> failedMessage, String description) {
		this(failedMessage, description, null);
	}

	public MessagingException(Message<?> failedMessage, String description, Throwable cause) {
		super(description, cause);
		this.failedMessage = failedMessage;
	}
}
