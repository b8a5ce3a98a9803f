/*
 * Process-wide broadcaster that hands each event to the listener chain whose name matches the
 * event's chain name, ignoring case. getInstance lazily creates the singleton under
 * synchronization, and chains arrive through setChains or by adding to the live list. An event
 * with no matching chain is dropped without error.
 */
package com.icbc.ctp.event.impl;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.event.IEvent;
import com.icbc.ctp.event.IEventBroadcaster;
import com.icbc.ctp.event.exception.EventHandledException;

import java.util.ArrayList;
import java.util.List;

public class GenericEventBroadcaster implements IEventBroadcaster {
	private static Log ctpLog = LogFactory
			.getCtpLog(GenericEventBroadcaster.class);
	/**
	 * setChains replaces this list itself. getChains returns the live list, so callers can add
	 * chains to it directly.
	 */
	private List<ListenerChain> chains = new ArrayList<ListenerChain>(5);

	private static GenericEventBroadcaster singletonBroadcaster = null;

	private GenericEventBroadcaster() {
	}

	public static synchronized GenericEventBroadcaster getInstance() {
		if (singletonBroadcaster == null)
			singletonBroadcaster = new GenericEventBroadcaster();
		return singletonBroadcaster;
	}

	public List<ListenerChain> getChains() {
		return chains;
	}

	public void setChains(List<ListenerChain> chains) {
		this.chains = chains;
	}

	@Override
	public void broadcastEvent(IEvent event) throws EventHandledException {

		String eventChainName = event.getEventChainName();
		
		ListenerChain chain = this.getChain(eventChainName);

		if (null != chain) {
			try {
				chain.handleEvent(event);
			} catch (EventHandledException e) {
				// The failure is logged here and then rethrown unchanged to the caller.
				ctpLog.error("->GenericEventBroadcaster:broadcastEvent", "handle"+event.getEventType() + "event occur exception", e);
				throw e;
			}
		}
	}

	public boolean isBroadCastForEvent(String eventChainName) {
		
		ListenerChain chain = this.getChain(eventChainName);
		if (null != chain) {
			return true;
		}
		return false;
	}
	
	private ListenerChain getChain(String name) {
		for (ListenerChain c : chains) {
			// The first match wins, so of two chains whose names differ only in case, the earlier
			// one is used. A chain with a null name throws NullPointerException here.
			if (c.getChainName().equalsIgnoreCase(name)) {
				return c;
			}
		}
		return null;
	}

}
