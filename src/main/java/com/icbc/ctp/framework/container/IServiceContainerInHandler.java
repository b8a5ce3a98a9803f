package com.icbc.ctp.framework.container;

import com.icbc.ctp.framework.seda.core.Message;

/**
 * Sees each message coming into a container (in-request, out-reply, out-error) before its service
 * does.
 */
public interface IServiceContainerInHandler {

	/**
	 * @return the message to go on with (the same or a changed one), or null to stop it here
	 */
	Message<?> handleInMessage(Message<?> message, IServiceContext serviceContext);
}
