package com.icbc.ctp.util.router;

import com.icbc.ctp.framework.seda.core.Message;

/**
 * The routes MsgHandleUtil sends messages by. The implementation is found through SrvLoaderUtil
 * (META-INF/services).
 */
public interface IMessageRouterUtil {

	/** A request from the caller to a container's request channel. */
	void sendTransportServiceRouter(Message<?> message);

	/** A flow's call of an operation. */
	void sendFlowcOpgServiceRouter(Message<?> message);

	/** An operation's call of an op step service. */
	void sendOpgOpstepServiceRouter(Message<?> message);

	/** An operation's call of an outbound endpoint. */
	void sendOpgEndpointRouter(Message<?> message);

	/** A reply or error back to the channel the message names for it. */
	void sendResponseRouter(Message<?> message);
}
