/*
 * After the event server has started, this listener takes the in-request channel the server
 * already holds, names it from the server id, and registers it with the global
 * MessageChannelManager. When the server stops, the listener rebuilds that name and removes the
 * channel.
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
 * 入队成功的消息
 */
public class EventInRequestListener extends AbstractLifeCycle.AbstractLifeCycleListener implements
		IEventServerListener {

	/** 
	 * @see com.icbc.ctp.framework.container.AbstractLifeCycle.AbstractLifeCycleListener#lifeCycleStarted(com.icbc.ctp.framework.container.ILifeCycle)
	 */
	@Override
	public void lifeCycleStarted(ILifeCycle event) {
		IServiceInOutContainer eventServer = (IServiceInOutContainer) event;

		// The server must already hold an AbstractMessageChannel here, because only that type
		// exposes setBeanName; any other type fails the cast.
		AbstractMessageChannel inRequestChannel = (AbstractMessageChannel) eventServer
				.getInRequestChannel();
		String id = MessageChannelNameGenerator.generateName(
				ChannelComponentType.EVENT, eventServer.getID(),
				MessageChannelType.IN_REQUEST);
		// The name is set before registration so that the manager lists the channel under the same
		// name lifeCycleStopped later rebuilds.
		inRequestChannel.setBeanName(id);
		MessageChannelManager.INSTANCE.addChannel(inRequestChannel);
	}

	/** 
	 * @see com.icbc.ctp.framework.container.AbstractLifeCycle.AbstractLifeCycleListener#lifeCycleStopped(com.icbc.ctp.framework.container.ILifeCycle)
	 */
	@Override
	public void lifeCycleStopped(ILifeCycle event) {
		IServiceInOutContainer eventServer = (IServiceInOutContainer) event;
		String id = MessageChannelNameGenerator.generateName(
				ChannelComponentType.EVENT, eventServer.getID(),
				MessageChannelType.IN_REQUEST);
		// Removal relies on the server id being unchanged since start.
		MessageChannelManager.INSTANCE.removeChannel(id);
	}
}
