/*
 * While the event server is starting, this listener creates a direct in-reply-error channel. It
 * registers the channel in the global MessageChannelManager under a name built from the server's
 * id. It then gives the server both the channel and a handler that routes each message through the
 * response router. On stop, the listener rebuilds the same name and removes the channel, which
 * relies on generateName returning the same result for the same server id and channel type.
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

public class EventInErrorListener extends AbstractLifeCycle.AbstractLifeCycleListener implements
		IEventServerListener {

	/** 
	 * @see com.icbc.ctp.framework.container.AbstractLifeCycle.AbstractLifeCycleListener#lifeCycleStarting(com.icbc.ctp.framework.container.ILifeCycle)
	 */
	@Override
	public void lifeCycleStarting(ILifeCycle event) {

		// The listener only works when attached to IServiceInOutContainer instances; any other
		// lifecycle source fails this cast with ClassCastException.
		IServiceInOutContainer eventServer = (IServiceInOutContainer) event;

		DirectChannel inErrorChannel = new DirectChannel();
		String id = MessageChannelNameGenerator.generateName(
				ChannelComponentType.EVENT, eventServer.getID(),
				MessageChannelType.IN_REPLY_ERROR);
		inErrorChannel.setBeanName(id);
		// Registration comes before the hand-off below, so the channel is already listed in the
		// manager under its name when the server is given it.
		MessageChannelManager.INSTANCE.addChannel(inErrorChannel);

		// create and set inErrorChannel's message handler
		MessageHandler inErrorChannelMessageHandler = new MessageHandler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message<?> message)
					throws MessageRejectedException, MessageHandlingException,
					MessageDeliveryException {
				// Error replies get no special handling here; every message is forwarded unchanged
				// to the shared response router.
				MessageRouter.getResponseRouter().route(message);
			}
		};

		eventServer.setInErrorChannel(inErrorChannel);
		eventServer
				.setInErrorChannelMessageHandler(inErrorChannelMessageHandler);
	}

	/** 
	 * @see com.icbc.ctp.framework.container.AbstractLifeCycle.AbstractLifeCycleListener#lifeCycleStopped(com.icbc.ctp.framework.container.ILifeCycle)
	 */
	@Override
	public void lifeCycleStopped(ILifeCycle event) {
		IServiceInOutContainer eventServer = (IServiceInOutContainer) event;
		String id = MessageChannelNameGenerator.generateName(
				ChannelComponentType.EVENT, eventServer.getID(),
				MessageChannelType.IN_REPLY_ERROR);
		MessageChannelManager.INSTANCE.removeChannel(id);
	}
}
