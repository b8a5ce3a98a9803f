package com.icbc.ctp.framework.container;

import com.icbc.ctp.framework.seda.core.Message;

/**
 * A service a container runs for the messages an IServiceResolver maps to it.
 */
public interface IService {

	/** A request that came in on the container's in-request channel. */
	void requestHandle(Message<?> message, IServiceContext serviceContext);

	/** A reply that came back on the container's out-reply channel. */
	void replyHandle(Message<?> message, IServiceContext serviceContext);

	/** An error that came back on the container's out-error channel. */
	void errorHandle(Message<?> message, IServiceContext serviceContext);
}
