package com.icbc.ctp.framework.seda.handler;

import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.framework.seda.message.MessageHandler;
import com.icbc.ctp.framework.seda.message.MessageHandlingException;
import com.icbc.ctp.framework.seda.message.MessagingException;

/**
 * Base of handlers: subclasses do the work in handleMessageInternal; a failure other than a
 * messaging one reaches the sender as MessageHandlingException.
 */
public abstract class AbstractMessageHandler implements MessageHandler {

	public final void handleMessage(Message<?> message) {
		if (message == null) {
			throw new IllegalArgumentException("message must not be null");
		}
		try {
			handleMessageInternal(message);
		} catch (MessagingException e) {
			throw e;
		} catch (Exception e) {
			throw new MessageHandlingException(message, "Handler " + getClass().getName() + " failed: "
					+ e.getMessage(), e);
		}
	}

	protected abstract void handleMessageInternal(Message<?> message) throws Exception;
}
