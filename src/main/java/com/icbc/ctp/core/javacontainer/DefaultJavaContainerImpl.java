/*
 * Builds a service-in container whose request channel is consumed by a
 * JavaInRequestChannelMessageHandler, while anything arriving on its reply and error channels is
 * passed to the response router. The constructor wires the handlers. doStart names the three
 * inbound channels from the container ID and registers them with the global channel manager.
 * doStop unregisters the same three channels by name before delegating to the superclass.
 */
package com.icbc.ctp.core.javacontainer;

import com.icbc.ctp.framework.container.ServiceContainerMetadata;
import com.icbc.ctp.framework.container.impl.DefaultServiceInContainer;
import com.icbc.ctp.framework.container.impl.DefaultServiceInOutContainer;
import com.icbc.ctp.framework.route.MessageRouter;
import com.icbc.ctp.framework.seda.channel.AbstractMessageChannel;
import com.icbc.ctp.framework.seda.channel.DirectChannel;
import com.icbc.ctp.framework.seda.channelmanager.ChannelComponentType;
import com.icbc.ctp.framework.seda.channelmanager.MessageChannelManager;
import com.icbc.ctp.framework.seda.channelmanager.MessageChannelNameGenerator;
import com.icbc.ctp.framework.seda.channelmanager.MessageChannelType;
import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.framework.seda.message.MessageHandler;

public class DefaultJavaContainerImpl extends DefaultServiceInContainer {
	
	public DefaultJavaContainerImpl(ServiceContainerMetadata serviceContainerMetadata) {
		super(serviceContainerMetadata);
		// The request channel is replaced by a DirectChannel only when the metadata extension for
		// a direct request channel is present and parses as true; Boolean.valueOf treats any other
		// text, such as "yes", as false, which leaves the superclass's channel in place.
		if(serviceContainerMetadata.getExtMapValue(DefaultServiceInOutContainer.EXT_IN_REQUEST_CHANNEL_TYPE_DIRECT)!=null && Boolean.valueOf(serviceContainerMetadata.getExtMapValue(DefaultServiceInOutContainer.EXT_IN_REQUEST_CHANNEL_TYPE_DIRECT)))
			this.setInRequestChannel(new DirectChannel());
		JavaInRequestChannelMessageHandler messageHandler = new JavaInRequestChannelMessageHandler();
		// The handler needs this back-reference to reach the container's reply and error channels
		// after invoking the Java method.
		messageHandler.setContainer(this);
		this.setInRequestChannelMessageHandler(messageHandler);
		this.setInReplyChannelMessageHandler(new MessageHandler(){
			public void handleMessage(Message<?> message) {
				MessageRouter.getResponseRouter().route(message);
			}
		});
		this.setInErrorChannelMessageHandler(new MessageHandler(){
			public void handleMessage(Message<?> message) {
				MessageRouter.getResponseRouter().route(message);
			}
		});
	}

	@Override
	protected void doStart() throws Exception {
		super.doStart();
		// Names combine the JAVA component type, this container's ID and the channel role, so
		// containers with different IDs register distinct channel names.
		String in_req_id = MessageChannelNameGenerator.generateName(ChannelComponentType.JAVA, this.getID(), MessageChannelType.IN_REQUEST);
		// The cast requires each inbound channel to be an AbstractMessageChannel, since only that
		// type exposes setBeanName.
		AbstractMessageChannel iChannel = (AbstractMessageChannel) this.getInRequestChannel();
		iChannel.setBeanName(in_req_id);
		MessageChannelManager.INSTANCE.addChannel(this.getInRequestChannel());
		
		String in_reply_id = MessageChannelNameGenerator.generateName(ChannelComponentType.JAVA, this.getID(), MessageChannelType.IN_REPLY);
		iChannel = (AbstractMessageChannel) this.getInReplyChannel();
		iChannel.setBeanName(in_reply_id);
		MessageChannelManager.INSTANCE.addChannel(this.getInReplyChannel());
		
		
		String in_error_id = MessageChannelNameGenerator.generateName(ChannelComponentType.JAVA, this.getID(), MessageChannelType.IN_REPLY_ERROR);
		iChannel = (AbstractMessageChannel) this.getInErrorChannel();
		iChannel.setBeanName(in_error_id);
		MessageChannelManager.INSTANCE.addChannel(this.getInErrorChannel());
	}

	@Override
	protected void doStop() throws Exception {
		MessageChannelManager.INSTANCE.removeChannel(this.getInRequestChannel().getName());
		MessageChannelManager.INSTANCE.removeChannel(this.getInReplyChannel().getName());
		MessageChannelManager.INSTANCE.removeChannel(this.getInErrorChannel().getName());
		super.doStop();
	}

}
