/*
 * Builds a flow executor container. init takes an executor from a DefaultExecutorProvider built on
 * the metadata and puts ExecutorChannels on it for async in-requests and async out-replies. The
 * sync in-request, out-request and in-reply channels are DirectChannels. init subscribes the flow
 * handlers to these channels, names each channel from the metadata ID and registers all five with
 * the MessageChannelManager singleton, keeping the names. stop uses those names to unregister the
 * channels and then shuts down the executor, so init must run first.
 */
package com.icbc.ctp.channel.flow.impl;

import com.icbc.ctp.channel.flow.impl.container.cfg.FlowExecutorContainerMetadata;
import com.icbc.ctp.channel.flow.impl.handler.FlowInRequestMsgHandler;
import com.icbc.ctp.channel.flow.impl.handler.FlowOutReplyASynMsgHandler;
import com.icbc.ctp.channel.flow.impl.handler.FlowOutRequestMsgHandler;
import com.icbc.ctp.core.IExecutorContainer;
import com.icbc.ctp.core.impl.messagehandler.InReplyMessageHandler;
import com.icbc.ctp.framework.container.IExecutorProvider;
import com.icbc.ctp.framework.container.impl.DefaultExecutorProvider;
import com.icbc.ctp.framework.seda.channel.AbstractSubscribableChannel;
import com.icbc.ctp.framework.seda.channel.DirectChannel;
import com.icbc.ctp.framework.seda.channel.ExecutorChannel;
import com.icbc.ctp.framework.seda.channelmanager.ChannelComponentType;
import com.icbc.ctp.framework.seda.channelmanager.MessageChannelManager;
import com.icbc.ctp.framework.seda.channelmanager.MessageChannelNameGenerator;
import com.icbc.ctp.framework.seda.channelmanager.MessageChannelType;
import com.icbc.ctp.framework.seda.core.MessageChannel;
import com.icbc.ctp.infra.threadpool.CTPThreadPoolExecutor;
import com.icbc.ctp.utility.StringUtil;

import java.util.concurrent.Executor;

/**
 * The executor container in flow
 */
public class CTPFlowExecutorContainer implements IExecutorContainer {
	/**
	 * First part of every channel name generated in init.
	 */
	private ChannelComponentType componentType = ChannelComponentType.FLOW;
	/**
	 * Used in place of the metadata ID for channel names when that ID is null or blank;
	 * FlowExeContainManager.getFlowContainer() looks up a container by this ID.
	 */
	public static String DEFAULT_FLOW_CONTAINER_ID = "FlowExecuteContainer0000";

	/**
	 * Set true only as the last step of init and false at the end of stop; isRunning and isInit
	 * both report it.
	 */
	private boolean isInit = false;

	private Executor executor;

	/**
	 * Null until init makes it an ExecutorChannel on the container executor; the same holds for
	 * outReplyASynChannel.
	 */
	private MessageChannel inRequestASynChannel;

	private MessageChannel inRequestSynChannel = new DirectChannel();

	private MessageChannel outRequestChannel = new DirectChannel();

	private MessageChannel outReplyASynChannel;

	/**
	 * inReplyChannel use DirectChannel
	 */
	private MessageChannel inReplyChannel = new DirectChannel();

	private IExecutorProvider executorProvider = null;

	private FlowExecutorContainerMetadata containerMetadata = null;

	/**
	 * Each name is read back from its channel after setBeanName, and unregisterChannels removes
	 * the channels by these names; all are null before init.
	 */
	private String outRequestChannelName = null;
	private String inRequestASynChannelName = null;
	private String inReplyChannelName = null;
	private String outReplyASynChannelName = null;
	private String inRequestSynChannelName = null;

	public CTPFlowExecutorContainer init(
			FlowExecutorContainerMetadata containerMetadata) {
		// The executor comes from a provider built on the metadata; stop later casts it to
		// CTPThreadPoolExecutor, so it must be one of that type.
		executorProvider = new DefaultExecutorProvider(containerMetadata);
		this.containerMetadata = containerMetadata;
		executor = executorProvider.getExecutor();
		inRequestASynChannel = new ExecutorChannel(executor);
		outReplyASynChannel = new ExecutorChannel(executor);

		InReplyMessageHandler inReplyMessageHandler = new InReplyMessageHandler();

		FlowOutRequestMsgHandler flowOutRequestMsgHandler = new FlowOutRequestMsgHandler();

		FlowOutReplyASynMsgHandler flowOutReplyASynMsgHandler = new FlowOutReplyASynMsgHandler();

		FlowInRequestMsgHandler flowInRequestMsgHandler = new FlowInRequestMsgHandler();

		// These three handlers hold a reference to this container; the in-reply handler gets none.
		flowOutRequestMsgHandler.setContainer(this);

		flowOutReplyASynMsgHandler.setContainer(this);

		flowInRequestMsgHandler.setContainer(this);

		AbstractSubscribableChannel sc = null;

		// If a setter replaced a channel before init, the replacement must still be a
		// DirectChannel here, and an AbstractSubscribableChannel below, or the cast throws
		// ClassCastException.
		sc = (DirectChannel) outRequestChannel;
		sc.subscribe(flowOutRequestMsgHandler);

		// With an ID of null or "  ", all five names are generated from DEFAULT_FLOW_CONTAINER_ID
		// instead.
		String id = containerMetadata.getID();
		sc.setBeanName(MessageChannelNameGenerator.generateName(componentType,
				StringUtil.isNotNullAndBlank(id) ? id : DEFAULT_FLOW_CONTAINER_ID, MessageChannelType.OUT_REQUEST));
		outRequestChannelName = sc.getName();
		MessageChannelManager.INSTANCE.addChannel(sc);

		sc = (AbstractSubscribableChannel) inRequestSynChannel;
		// One FlowInRequestMsgHandler serves both in-request channels: on the DirectChannel it
		// runs on the sender's thread, and on the ExecutorChannel the executor runs it.
		sc.subscribe(flowInRequestMsgHandler);
		sc.setBeanName(MessageChannelNameGenerator.generateName(componentType,
				StringUtil.isNotNullAndBlank(id) ? id : DEFAULT_FLOW_CONTAINER_ID, MessageChannelType.IN_REQUEST_SYN));
		inRequestSynChannelName = sc.getName();
		MessageChannelManager.INSTANCE.addChannel(sc);

		sc = (AbstractSubscribableChannel) inRequestASynChannel;
		sc.subscribe(flowInRequestMsgHandler);
		sc.setBeanName(MessageChannelNameGenerator.generateName(componentType,
				StringUtil.isNotNullAndBlank(id) ? id : DEFAULT_FLOW_CONTAINER_ID, MessageChannelType.IN_REQUEST_ASYN));
		inRequestASynChannelName = sc.getName();
		MessageChannelManager.INSTANCE.addChannel(sc);

		sc = (AbstractSubscribableChannel) inReplyChannel;
		sc.subscribe(inReplyMessageHandler);
		sc.setBeanName(MessageChannelNameGenerator.generateName(componentType,
				StringUtil.isNotNullAndBlank(id) ? id : DEFAULT_FLOW_CONTAINER_ID, MessageChannelType.IN_REPLY));
		inReplyChannelName = sc.getName();
		MessageChannelManager.INSTANCE.addChannel(sc);

		sc = (AbstractSubscribableChannel) outReplyASynChannel;
		sc.subscribe(flowOutReplyASynMsgHandler);
		sc.setBeanName(MessageChannelNameGenerator.generateName(componentType,
				StringUtil.isNotNullAndBlank(id) ? id : DEFAULT_FLOW_CONTAINER_ID, MessageChannelType.OUT_REPLY_ASYN));
		outReplyASynChannelName = sc.getName();
		MessageChannelManager.INSTANCE.addChannel(sc);

		// Set only after all five channels are registered, so an exception part way through leaves
		// isInit false.
		isInit = true;
		return this;
	}

	public FlowExecutorContainerMetadata getContainerMetadata() {
		return containerMetadata;
	}

	public boolean isRunning() {
		return isInit;
	}

	@Override
	public MessageChannel getInRequestASynChannel() {
		return inRequestASynChannel;
	}

	public void setInRequestASynChannel(MessageChannel inRequestASynChannel) {
		this.inRequestASynChannel = inRequestASynChannel;
	}

	@Override
	public MessageChannel getInRequestSynChannel() {
		return inRequestSynChannel;
	}

	public void setInRequestSynChannel(MessageChannel inRequestSynChannel) {
		this.inRequestSynChannel = inRequestSynChannel;
	}

	@Override
	public MessageChannel getOutRequestChannel() {
		return outRequestChannel;
	}

	public void setOutRequestChannel(MessageChannel outRequestChannel) {
		this.outRequestChannel = outRequestChannel;
	}

	@Override
	public MessageChannel getOutReplyASynChannel() {
		return outReplyASynChannel;
	}

	public void setOutReplyASynChannel(MessageChannel outReplyASynChannel) {
		this.outReplyASynChannel = outReplyASynChannel;
	}

	/**
	 * Errors go through the same channel as replies and so reach the InReplyMessageHandler.
	 */
	@Override
	public MessageChannel getInErrorChannel() {
		return inReplyChannel;
	}

	@Override
	public MessageChannel getInReplyChannel() {
		return inReplyChannel;
	}

	public void setInReplyChannel(MessageChannel inReplyChannel) {
		this.inReplyChannel = inReplyChannel;
	}

	@Override
	public String getName() {
		return containerMetadata.getName();
	}

	@Override
	public String getType() {
		return "flow";
	}

	public boolean isInit() {
		return isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	/**
	 * Channels are unregistered before shutdownNow, so the manager stops handing them out before
	 * the executor's running tasks are interrupted. An exception from shutdownNow is only printed,
	 * and isInit is still reset.
	 */
	public void stop() {
		unregisterChannels();
		CTPThreadPoolExecutor threadManagerThreadPoolExecutor = (CTPThreadPoolExecutor) executor;
		try {
			threadManagerThreadPoolExecutor.shutdownNow();
		} catch (Exception e) {
			e.printStackTrace();
		}
		isInit = false;
	}

	private void unregisterChannels() {
		MessageChannelManager.INSTANCE.removeChannel(inReplyChannelName);
		MessageChannelManager.INSTANCE.removeChannel(inRequestSynChannelName);
		MessageChannelManager.INSTANCE.removeChannel(inRequestASynChannelName);
		MessageChannelManager.INSTANCE.removeChannel(outRequestChannelName);
		MessageChannelManager.INSTANCE.removeChannel(outReplyASynChannelName);

	}
	
	/**
	 * Returns the raw metadata ID, which may be null or blank even when channel names use
	 * DEFAULT_FLOW_CONTAINER_ID. Like getName, it needs init to have set containerMetadata.
	 */
	@Override
	public String getId() {
		return containerMetadata.getID();
	}
}
