/*
 * Keeps a system-wide list of input handlers, loaded from service providers when the class loads.
 * Each registration is mirrored onto the first event server that EventServerManager returns.
 * Registering, unregistering and removing all act on both this static list and that server's
 * in-handler list. Servers built later copy the static list through EventServerFactory.
 */
package com.icbc.ctp.engine.event.server.api.handler;

import com.icbc.ctp.engine.event.server.api.EventServerManager;
import com.icbc.ctp.engine.event.server.api.IEventServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Registration for EventServerInHandlers in system scope
 * @ClassName: EventServerInHandlerManager
 * 
 */
public class EventServerInHandlerManager {
    /** 
     * Store all EventServerInHandlers in system scope
     */
    private static List<IEventServerInHandler> handlers = new ArrayList<IEventServerInHandler>();
    
    static {
		// Runs once, on first use of the class, adding every provider found through this class's
		// loader.
		ServiceLoader<IEventServerInHandler> loader = ServiceLoader.load(IEventServerInHandler.class, 
				EventServerInHandlerManager.class.getClassLoader());
		for (Iterator<IEventServerInHandler> iterator = loader.iterator(); iterator.hasNext();) {
			handlers.add(iterator.next());
		}
	}

	/**
	 * Register a new IEventServerInHandler
	 * 
	 */
	public static void registerHandler(
			IEventServerInHandler eventServerInHandler) {
		// The static list takes the handler even if it already holds it, while the server side
		// below skips duplicates.
		handlers.add(eventServerInHandler);
		List<IEventServer> servers = EventServerManager.getInstance().getServers();
		// Only the first server from getServers is touched, and that order follows HashMap
		// iteration, so other servers are left alone. With no servers, only the static list
		// changes.
		IEventServer eventServer = servers.isEmpty() ? null : servers.get(0);
		if(null != eventServer){
			if(null != eventServer.getServiceContainerInHandlers() && !eventServer.getServiceContainerInHandlers().contains(eventServerInHandler)){
				eventServer.getServiceContainerInHandlers().add(eventServerInHandler);
			}
		}
	}

	/**
	 * Unregister a In handler
	 * 
	 */
	public static boolean unRegisterHandler(
			IEventServerInHandler eventServerInHandler) {
		List<IEventServer> servers = EventServerManager.getInstance().getServers();
		IEventServer eventServer = servers.isEmpty() ? null : servers.get(0);
		if(null != eventServer && null != eventServer.getServiceContainerInHandlers()){
			eventServer.getServiceContainerInHandlers().remove(eventServerInHandler);
		}
		// Returns whether the static list held the handler. ArrayList.remove drops only the first
		// occurrence, so a handler registered twice stays listed once.
		return handlers.remove(eventServerInHandler);
	}

	/**
	 * Get all in handlers
	 * 
	 */
	public static List<IEventServerInHandler> getAllHandlers() {
		// Returns the live list, so EventServerFactory's addAll copies whatever it holds at that
		// moment.
		return handlers;
	}

	/**
	 * Remove all in handlers
	 * 
	 */
	public static void removeAll() {
		List<IEventServer> servers = EventServerManager.getInstance().getServers();
		IEventServer eventServer = servers.isEmpty() ? null : servers.get(0);
		if(null != eventServer && null != eventServer.getServiceContainerInHandlers()){
			// Clears the server's whole in-handler list, including handlers it got other than
			// through this manager.
			eventServer.getServiceContainerInHandlers().clear();
		}
		handlers.clear();
	}
}
