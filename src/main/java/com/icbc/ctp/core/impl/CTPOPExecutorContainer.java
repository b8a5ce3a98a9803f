/*
 * Executor container for operation messages, wiring message channels to handlers and a thread
 * pool. The constructor creates direct channels for inbound requests, outbound requests and
 * inbound replies. init must run next: it builds the thread pool from the metadata, creates the
 * two executor-backed asynchronous channels, subscribes handlers, and names and registers the
 * inbound channels with MessageChannelManager. stop undoes this by removing those registrations
 * and shutting the pool down. getName and getId read metadata that only init sets.
 */
package com.icbc.ctp.core.impl;

import com.icbc.ctp.core.IExecutorContainer;
import com.icbc.ctp.core.impl.container.cfg.OPExecutorContainerMetadata;
import com.icbc.ctp.core.impl.messagehandler.InReplyMessageHandler;
import com.icbc.ctp.core.impl.messagehandler.OpInRequestMsgHandler;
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

public class CTPOPExecutorContainer implements IExecutorContainer {
	private ChannelComponentType componentType = ChannelComponentType.OP;
    /**
     * Set at the end of init and cleared by stop; isRunning and isInit both report it.
     */
    private boolean isInit = false;
    //默认容器id
    public  static String DEFAULT_OP_CONTAINER_ID = "OPExecuteContainer0000";

    private Executor executor;
    
    private MessageChannel inRequestASynChannel;
    private MessageChannel inRequestSynChannel;
    private MessageChannel outRequestChannel;
    private MessageChannel outReplyASynChannel;
    private MessageChannel inReplyChannel;
    
    //每个Channel分别有一个名字，在关闭容器的时候清除
    private String inReplyChannelName = null;
    /**
     * The three inbound channel names are kept so stop can remove exactly the registrations init
     * made.
     */
    private String inRequestSynChannelName = null;
    private String inRequestASynChannelName = null;
    
    private IExecutorProvider executorProvider = null;
    private OPExecutorContainerMetadata containerMetadata = null;
    
    /**
     * Only the direct channels exist before init; the asynchronous ones need the executor and stay
     * null until then.
     */
    public CTPOPExecutorContainer(){
    	inRequestSynChannel = new DirectChannel();
    	outRequestChannel = new DirectChannel();
    	inReplyChannel = new DirectChannel();
    }

    public CTPOPExecutorContainer init(OPExecutorContainerMetadata containerMetadata){
    	//1、初始化线程池
    	executorProvider = new DefaultExecutorProvider(containerMetadata);
    	this.containerMetadata = containerMetadata;
    	executor = executorProvider.getExecutor();
    
    	// Both asynchronous channels share the one executor taken from the provider.
    	inRequestASynChannel = new ExecutorChannel(executor);
    	outReplyASynChannel = new ExecutorChannel(executor);
    	
		//2、初始化所有的Channel
		//3、在Channel上为每个类型的Channel都设定对应的handler
    	
		InReplyMessageHandler inReplyMessageHandler = new InReplyMessageHandler();
		OpInRequestMsgHandler opInRequestMsgHandler = new OpInRequestMsgHandler();
		opInRequestMsgHandler.setContainer(this);
		AbstractSubscribableChannel sc = (DirectChannel) outRequestChannel;
		
		String id = containerMetadata.getID();
		
		// The reply channel gets its handler, then a name built from the OP component type, the
		// container id and the channel type, and is registered under that name; the two request
		// channels below follow the same steps.
		sc = (AbstractSubscribableChannel) inReplyChannel;
		sc.subscribe(inReplyMessageHandler);
		// E.g. with a null or blank metadata id, the name is built from DEFAULT_OP_CONTAINER_ID
		// instead.
		sc.setBeanName(MessageChannelNameGenerator.generateName(componentType, StringUtil.isNotNullAndBlank(id) ? id :DEFAULT_OP_CONTAINER_ID , MessageChannelType.IN_REPLY));
		//构造固定的名字，用于在MessageChannelManager中注册对应类型的Channel
		inReplyChannelName =  sc.getName();
		MessageChannelManager.INSTANCE.addChannel(sc);
		
		sc = (AbstractSubscribableChannel) inRequestSynChannel;
		// The same OpInRequestMsgHandler, which holds a reference to this container, serves both
		// synchronous and asynchronous requests.
		sc.subscribe(opInRequestMsgHandler);
		sc.setBeanName(MessageChannelNameGenerator.generateName(componentType, StringUtil.isNotNullAndBlank(id) ? id :DEFAULT_OP_CONTAINER_ID , MessageChannelType.IN_REQUEST_SYN));
		inRequestSynChannelName = sc.getName();
		MessageChannelManager.INSTANCE.addChannel(sc);
		
		sc = (AbstractSubscribableChannel) inRequestASynChannel;
		sc.subscribe(opInRequestMsgHandler);
		sc.setBeanName(MessageChannelNameGenerator.generateName(componentType, StringUtil.isNotNullAndBlank(id) ? id :DEFAULT_OP_CONTAINER_ID , MessageChannelType.IN_REQUEST_ASYN));
		inRequestASynChannelName = sc.getName();
		MessageChannelManager.INSTANCE.addChannel(sc);
		isInit = true;
		
		return this;
    }

	public OPExecutorContainerMetadata getContainerMetadata() {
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
		return "op";
	}

	public boolean isInit() {
		return isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	/**
	 * Channels are unregistered before the pool is shut down; an exception from shutdownNow is
	 * printed and isInit is still cleared.
	 */
	public void stop(){
		//1.释放Channel
		//2.关闭线程池
		unregisterChannels();
		CTPThreadPoolExecutor threadManagerThreadPoolExecutor = (CTPThreadPoolExecutor)executor;
		try {
			threadManagerThreadPoolExecutor.shutdownNow();
		} catch (Exception e) {
			e.printStackTrace();
		}
		isInit = false;
	}
	private void unregisterChannels(){
		MessageChannelManager.INSTANCE.removeChannel(inReplyChannelName);
		MessageChannelManager.INSTANCE.removeChannel(inRequestSynChannelName);
		MessageChannelManager.INSTANCE.removeChannel(inRequestASynChannelName);
	}

	@Override
	public String getId() {
		return containerMetadata.getID();
	}
	
}
