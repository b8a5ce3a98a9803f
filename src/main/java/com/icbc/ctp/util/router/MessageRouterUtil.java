package com.icbc.ctp.util.router;

import com.icbc.ctp.framework.route.MessageRouter;
import com.icbc.ctp.framework.seda.core.Message;

/**
 * Routes by channel name through MessageRouter: requests go to the channel named in
 * "$icbc.request.channel.id" (which MsgHandleUtil.sendMessage sets), responses to the channel
 * that "$icbc.channel.id.field.to.use" points at.
 */
public class MessageRouterUtil implements IMessageRouterUtil {

	public void sendTransportServiceRouter(Message<?> message) {
		MessageRouter.getRequestRouter().route(message);
	}

	public void sendFlowcOpgServiceRouter(Message<?> message) {
		MessageRouter.getRequestRouter().route(message);
	}

	public void sendOpgOpstepServiceRouter(Message<?> message) {
		MessageRouter.getRequestRouter().route(message);
	}

	public void sendOpgEndpointRouter(Message<?> message) {
		MessageRouter.getRequestRouter().route(message);
	}

	public void sendResponseRouter(Message<?> message) {
		MessageRouter.getResponseRouter().route(message);
	}
}
