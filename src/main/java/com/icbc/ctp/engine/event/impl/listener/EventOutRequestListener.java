/*
 * While the event server is starting, this listener creates a direct out-request channel and
 * registers it in the global MessageChannelManager under a name built from the server id. It then
 * gives the server the channel and a handler that forwards each message to the response router. On
 * stop, the listener rebuilds the same name and removes the channel, so the server id has to stay
 * the same between the two phases.
 */
package com.icbc.ctp.engine.event.impl.listener;

import com.icbc.ctp.engine.event.server.api.IEventServerListener;
import com.icbc.ctp.framework.container.AbstractLifeCycle;
import com.icbc.ctp.framework.container.ILifeCycle;
import com.icbc.ctp.framework.container.IServiceInOutContainer;
import com.icbc.ctp.framework.route.MessageRouter;
import com.icbc.ctp.framework.seda.channel.DirectChannel;
import com.icbc.ctp.framework.seda.channelmanager.ChannelComponentType;
import com.icbc.ctp.framework.seda.channelmanager.MessageChannelManager;
import com.icbc.ctp.framework.seda.channelmanager.MessageChannelNameGenerator;
import com.icbc.ctp.framework.seda.channelmanager.MessageChannelType;
import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.framework.seda.message.MessageDeliveryException;
import com.icbc.ctp.framework.seda.message.MessageHandler;
import com.icbc.ctp.framework.seda.message.MessageHandlingException;
import com.icbc.ctp.framework.seda.message.MessageRejectedException;

/**
 * 出队请求的消息
 */
public class EventOutRequestListener extends AbstractLifeCycle.AbstractLifeCycleListener
		implements IEventServerListener {


	/**
	 * @see com.icbc.ctp.framework.container.AbstractLifeCycle.AbstractLifeCycleListener#lifeCycleStarting(com.icbc.ctp.framework.container.ILifeCycle)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void lifeCycleStarting(ILifeCycle event) {
		// The listener must be attached only to an IServiceInOutContainer; another source fails
		// this cast.
		IServiceInOutContainer eventServer = (IServiceInOutContainer) event;

		DirectChannel outRequestChannel = new DirectChannel();
		String id = MessageChannelNameGenerator.generateName(ChannelComponentType.EVENT,
                eventServer.getID(),
                MessageChannelType.OUT_REQUEST);
		outRequestChannel.setBeanName(id);
		// The channel is registered before it is set on the server, so it is already listed under
		// its name when the server receives it.
		MessageChannelManager.INSTANCE.addChannel(outRequestChannel);

		// create and set outRequestChannel's message handler
		MessageHandler outRequestChannelMessageHandler = new MessageHandler() {
			public void handleMessage(Message<?> message)
					throws MessageRejectedException, MessageHandlingException,
					MessageDeliveryException {
				// Outgoing requests are sent to the same response router as the in-reply and
				// in-error messages in the sibling listeners.
				MessageRouter.getResponseRouter().route(message);
			}
		};

		// The channel and handler are installed separately on the server; the handler is never
		// attached to the channel in this method.
		eventServer.setOutRequestChannel(outRequestChannel);
		eventServer
				.setOutRequestChannelMessageHandler(outRequestChannelMessageHandler);
	}

	/**
	 * @see com.icbc.ctp.framework.container.AbstractLifeCycle.AbstractLifeCycleListener#lifeCycleStopped(com.icbc.ctp.framework.container.ILifeCycle)
	 */
	@Override
	public void lifeCycleStopped(ILifeCycle event) {
		IServiceInOutContainer eventServer = (IServiceInOutContainer) event;
		String id = MessageChannelNameGenerator.generateName(
				ChannelComponentType.EVENT, eventServer.getID(),
				MessageChannelType.OUT_REQUEST);
		MessageChannelManager.INSTANCE.removeChannel(id);
	}
}
