package com.icbc.ctp.framework.container;

import com.icbc.ctp.framework.seda.core.Message;

/**
 * Maps a message to the service that handles it.
 */
public interface IServiceResolver {

	/**
	 * @return the service, or null if this resolver knows none; may throw when the message names a
	 *         service that doesn't exist
	 */
	IService resolveMessage(Message<?> message);

	/**
	 * Called by the container when no resolver found a service for the message.
	 */
	void processNotFoundService(Message<?> message);
}
