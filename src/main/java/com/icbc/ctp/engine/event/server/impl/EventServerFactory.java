/*
 * Builds a new event server from its metadata and seeds it with the current system-wide listeners,
 * in-handlers and out-handlers taken from the three managers.
 */
package com.icbc.ctp.engine.event.server.impl;

import com.icbc.ctp.engine.event.server.api.EventServerListenerManager;
import com.icbc.ctp.engine.event.server.api.EventServerMetadata;
import com.icbc.ctp.engine.event.server.api.IEventServer;
import com.icbc.ctp.engine.event.server.api.handler.EventServerInHandlerManager;
import com.icbc.ctp.engine.event.server.api.handler.EventServerOutHandlerManager;
import com.icbc.ctp.framework.container.ILifeCycle;

import java.util.List;

/**
 * EventServer工厂
 *
 */
public class EventServerFactory {
    
	/**
	 * 根据预定义的EventServerMetadata创建IEventServer
	 */
	public static IEventServer createEventServer(EventServerMetadata eventServerMetadata) {
		IEventServer eventServer = new DefaultEventServerImpl(eventServerMetadata);
		
		//设置 IEventServerListener
		List<ILifeCycle.Listener> listeners = EventServerListenerManager.getEventServerListeners();
		// addAll copies the entries present now. Listeners or handlers added to the managers
		// afterwards reach this server only through the managers' register methods, and only if it
		// is the first server in EventServerManager.
		eventServer.getListeners().addAll(listeners);

		//设置EventServerInHandler
		eventServer.getServiceContainerInHandlers().addAll(EventServerInHandlerManager.getAllHandlers());
		
		//设置EventServerOutHandler
		eventServer.getServiceContainerOutHandlers().addAll(EventServerOutHandlerManager.getAllHandlers());
		
		// The server is not put into EventServerManager here, so the caller must do that before
		// lookups by ID can find it.
		return eventServer;
	}
	
}
