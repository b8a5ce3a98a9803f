/*
 * Keeps a system-wide list of output handlers, loaded from service providers when the class loads.
 * Each change is mirrored onto the first event server in EventServerManager. Registering,
 * unregistering and clearing update both this static list and that server's out-handler list. New
 * servers copy the static list through EventServerFactory.
 */
package com.icbc.ctp.engine.event.server.api.handler;

import com.icbc.ctp.engine.event.server.api.EventServerManager;
import com.icbc.ctp.engine.event.server.api.IEventServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Registration for EventServerOutHandlers in system scope
 * @ClassName: EventServerOutHandlerManager
 * 
 */
public class EventServerOutHandlerManager {
    /** 
     * Store all EventServerOutHandlers in system scope
     */
    private static List<IEventServerOutHandler> handlers = new ArrayList<IEventServerOutHandler>();
    
    static {
		// Executed once, on first use of the class, adding each output-handler provider that
		// ServiceLoader finds through this class's loader.
		ServiceLoader<IEventServerOutHandler> loader = ServiceLoader.load(IEventServerOutHandler.class, 
				EventServerOutHandlerManager.class.getClassLoader());
		for (Iterator<IEventServerOutHandler> iterator = loader.iterator(); iterator.hasNext();) {
			handlers.add(iterator.next());
		}
	}

	/**
	 * Register a new IEventServerOutHandler
	 * 
	 */
	public static void registerHandler(
			IEventServerOutHandler eventServerOutHandler) {
		// Added here unconditionally, so duplicates can build up, while the server's list below is
		// guarded by a contains check.
		handlers.add(eventServerOutHandler);
		List<IEventServer> servers = EventServerManager.getInstance().getServers();
		// HashMap order decides which server counts as first. Any further servers never see this
		// handler, and with no servers only the static list is updated.
		IEventServer eventServer = servers.isEmpty() ? null : servers.get(0);
		if(null != eventServer){
			if(null != eventServer.getServiceContainerOutHandlers() && !eventServer.getServiceContainerOutHandlers().contains(eventServerOutHandler)){
				eventServer.getServiceContainerOutHandlers().add(eventServerOutHandler);
			}
		}
	}

	/**
	 * Unregister a Out handler
	 * 
	 */
	public static boolean unRegisterHandler(
			IEventServerOutHandler eventServerOutHandler) {
		List<IEventServer> servers = EventServerManager.getInstance().getServers();
		IEventServer eventServer = servers.isEmpty() ? null : servers.get(0);
		if(null != eventServer && null != eventServer.getServiceContainerOutHandlers()){
			eventServer.getServiceContainerOutHandlers().remove(eventServerOutHandler);
		}
		// The result reflects only the static list. Only one occurrence is removed, so a handler
		// added twice remains once.
		return handlers.remove(eventServerOutHandler);
	}

	/**
	 * Get all Out handlers
	 * 
	 */
	public static List<IEventServerOutHandler> getAllHandlers() {
		// Hands out the live list rather than a copy.
		return handlers;
	}

	/**
	 * Remove all Out handlers
	 * 
	 */
	public static void removeAll() {
		List<IEventServer> servers = EventServerManager.getInstance().getServers();
		IEventServer eventServer = servers.isEmpty() ? null : servers.get(0);
		if(null != eventServer && null != eventServer.getServiceContainerOutHandlers()){
			// Empties the server's entire out-handler list, not just the entries this manager put
			// there.
			eventServer.getServiceContainerOutHandlers().clear();
		}
		handlers.clear();
	}
}
