/*
 * Holds the process-wide list of lifecycle listeners that each new event server receives. The list
 * is filled from service providers when the class loads, and callers can add to it at runtime.
 */
package com.icbc.ctp.engine.event.server.api;

import com.icbc.ctp.framework.container.ILifeCycle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * 存放event_server监听器
 * @ClassName: EventServerListenerManager
 *
 */
public class EventServerListenerManager {
	
    private static List<ILifeCycle.Listener> listeners = new ArrayList<ILifeCycle.Listener>();
	
	static {
		// Runs once, on first use of the class. Every IEventServerListener provider that
		// ServiceLoader finds through this class's loader is added, ahead of any listener added
		// later.
		ServiceLoader<IEventServerListener> loader = ServiceLoader.load(IEventServerListener.class, EventServerListenerManager.class.getClassLoader());
		for (Iterator<IEventServerListener> iterator = loader.iterator(); iterator.hasNext();) {
			listeners.add(iterator.next());
		}
	}
    
	public static void addEventServerListener(ILifeCycle.Listener listener) {
		listeners.add(listener);
	}
	
	public static List<ILifeCycle.Listener> getEventServerListeners() {
		// Returns the live list, not a copy, so a caller's changes affect what later servers
		// receive.
		return listeners;
	}
}
