/*
 * After the event server has started, this listener names the server's existing out-reply channel
 * from the server id with the OUT_REPLY type and registers it with the global
 * MessageChannelManager. On stop, it recomputes that name and removes the channel.
 */
package com.icbc.ctp.engine.event.impl.listener;

import com.icbc.ctp.engine.event.server.api.IEventServerListener;
import com.icbc.ctp.framework.container.AbstractLifeCycle;
import com.icbc.ctp.framework.container.ILifeCycle;
import com.icbc.ctp.framework.container.IServiceInOutContainer;
import com.icbc.ctp.framework.seda.channel.AbstractMessageChannel;
import com.icbc.ctp.framework.seda.channelmanager.ChannelComponentType;
import com.icbc.ctp.framework.seda.channelmanager.MessageChannelManager;
import com.icbc.ctp.framework.seda.channelmanager.MessageChannelNameGenerator;
import com.icbc.ctp.framework.seda.channelmanager.MessageChannelType;

/**
 * 出队成功的消息
 */
public class EventOutReplyListener extends AbstractLifeCycle.AbstractLifeCycleListener implements
		IEventServerListener {

	/**
	 * @see com.icbc.ctp.framework.container.AbstractLifeCycle.AbstractLifeCycleListener#lifeCycleStarted(com.icbc.ctp.framework.container.ILifeCycle)
	 */
	@Override
	public void lifeCycleStarted(ILifeCycle event) {
		IServiceInOutContainer eventServer = (IServiceInOutContainer) event;

		// The server must already hold its out-reply channel, and it must be an
		// AbstractMessageChannel so it can be named; another type fails this cast.
		AbstractMessageChannel outReplyChannel = (AbstractMessageChannel) eventServer.getOutReplyChannel();
		String id = MessageChannelNameGenerator.generateName(
				ChannelComponentType.EVENT, eventServer.getID(),
				MessageChannelType.OUT_REPLY);
		// The bean name is set first so the manager lists the channel under the name that
		// lifeCycleStopped later rebuilds.
		outReplyChannel.setBeanName(id);
		MessageChannelManager.INSTANCE.addChannel(outReplyChannel);
	}

	/**
	 * @see com.icbc.ctp.framework.container.AbstractLifeCycle.AbstractLifeCycleListener#lifeCycleStopped(com.icbc.ctp.framework.container.ILifeCycle)
	 */
	@Override
	public void lifeCycleStopped(ILifeCycle event) {
		IServiceInOutContainer eventServer = (IServiceInOutContainer) event;
		String id = MessageChannelNameGenerator.generateName(
				ChannelComponentType.EVENT, eventServer.getID(),
				MessageChannelType.OUT_REPLY);
		// Removal depends on the server id matching the one used at start.
		MessageChannelManager.INSTANCE.removeChannel(id);
	}

}
