package com.icbc.ctp.framework.container;

import com.icbc.ctp.framework.seda.core.Message;

/**
 * Sees each message a container sends out (in-reply, in-error, out-request) before the channel's
 * handler does.
 */
public interface IServiceContainerOutHandler {

	/**
	 * @return the message to go on with (the same or a changed one), or null to stop it here
	 */
	Message<?> handleOutMessage(Message<?> message, IServiceContext serviceContext);
}
