/*
 * After the event server has started, this listener takes the out-error channel the server already
 * holds and names it from the server id with the OUT_REPLY_ERROR type. It then registers the
 * channel with the global MessageChannelManager. When the server stops, the listener rebuilds the
 * same name and removes the channel.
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
 * 出去失败的消息
 */
public class EventOutErrorListener extends AbstractLifeCycle.AbstractLifeCycleListener implements
		IEventServerListener {


	/** 
	 * @see com.icbc.ctp.framework.container.AbstractLifeCycle.AbstractLifeCycleListener#lifeCycleStarted(com.icbc.ctp.framework.container.ILifeCycle)
	 */
	@Override
	public void lifeCycleStarted(ILifeCycle event) {
		IServiceInOutContainer eventServer = (IServiceInOutContainer) event;

		// The channel must already exist on the server and be an AbstractMessageChannel; otherwise
		// the cast fails.
		AbstractMessageChannel outErrorChannel = (AbstractMessageChannel) eventServer
				.getOutErrorChannel();
		String id = MessageChannelNameGenerator.generateName(
				ChannelComponentType.EVENT, eventServer.getID(),
				MessageChannelType.OUT_REPLY_ERROR);
		// Naming comes before registration so the manager lists the channel under the name that
		// lifeCycleStopped recomputes.
		outErrorChannel.setBeanName(id);
		MessageChannelManager.INSTANCE.addChannel(outErrorChannel);
	}

	/** 
	 * @see com.icbc.ctp.framework.container.AbstractLifeCycle.AbstractLifeCycleListener#lifeCycleStopped(com.icbc.ctp.framework.container.ILifeCycle)
	 */
	@Override
	public void lifeCycleStopped(ILifeCycle event) {
		IServiceInOutContainer eventServer = (IServiceInOutContainer) event;
		String id = MessageChannelNameGenerator.generateName(
				ChannelComponentType.EVENT, eventServer.getID(),
				MessageChannelType.OUT_REPLY_ERROR);
		// Only the registration is dropped; the channel object stays on the server.
		MessageChannelManager.INSTANCE.removeChannel(id);
	}
}
