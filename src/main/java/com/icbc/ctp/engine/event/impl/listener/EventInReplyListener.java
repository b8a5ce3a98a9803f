/*
 * While the event server is starting, this listener creates a direct in-reply channel and
 * registers it with the global MessageChannelManager under a name derived from the server id. It
 * then installs on the server the channel and a handler that forwards each reply to the response
 * router. When the server stops, the listener recomputes that name and removes the channel from
 * the manager. The server's getID therefore has to return the same value in both phases.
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

public class EventInReplyListener extends AbstractLifeCycle.AbstractLifeCycleListener implements IEventServerListener{

    
    /** 
     * @see com.icbc.ctp.framework.container.AbstractLifeCycle.AbstractLifeCycleListener#lifeCycleStarting(com.icbc.ctp.framework.container.ILifeCycle)
     */
    @SuppressWarnings("unchecked")
	@Override
    public void lifeCycleStarting(ILifeCycle event) {
        // The cast assumes this listener is attached only to IServiceInOutContainer sources; any
        // other source throws ClassCastException.
        IServiceInOutContainer eventServer = (IServiceInOutContainer) event;
        //添加inReplyChannel
        DirectChannel inReplyChannel = new DirectChannel();
        // The name combines the EVENT component type, this server's id and IN_REPLY;
        // lifeCycleStopped recomputes it from the same three inputs to find the channel.
        String id = MessageChannelNameGenerator.generateName(ChannelComponentType.EVENT,
                eventServer.getID(),
                MessageChannelType.IN_REPLY);
        inReplyChannel.setBeanName(id);
        MessageChannelManager.INSTANCE.addChannel(inReplyChannel);

        //create and set inReplyChannel's message handler
        MessageHandler inReplyChannelMessageHandler = new MessageHandler() {
            public void handleMessage(Message<?> message) throws MessageRejectedException,
                                                         MessageHandlingException,
                                                         MessageDeliveryException {
                // Each reply is passed unchanged to the shared response router, so routing
                // decisions are made there and not here.
                MessageRouter.getResponseRouter().route(message);
            }
        };

        // The channel and its handler are set on the server as a pair; this method does not attach
        // the handler to the channel itself.
        eventServer.setInReplyChannel(inReplyChannel);
        eventServer
                .setInReplyChannelMessageHandler(inReplyChannelMessageHandler);
    }

    /** 
     * @see com.icbc.ctp.framework.container.AbstractLifeCycle.AbstractLifeCycleListener#lifeCycleStopped(com.icbc.ctp.framework.container.ILifeCycle)
     */
    @Override
    public void lifeCycleStopped(ILifeCycle event) {
        IServiceInOutContainer eventServer = (IServiceInOutContainer) event;
        String id = MessageChannelNameGenerator.generateName(ChannelComponentType.EVENT,
                eventServer.getID(),
                MessageChannelType.IN_REPLY);
        // Only the manager's entry is removed; the server still holds its channel and handler
        // references.
        MessageChannelManager.INSTANCE.removeChannel(id);
    }
}
