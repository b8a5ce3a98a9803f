/*
 * Named, ordered list of listeners that receives an event from GenericEventBroadcaster and passes
 * it to each listener in turn. A listener's failure is logged and swallowed, so later listeners
 * still run. The exception is a listener that implements IInterruptEventListener and reported
 * true; its failure stops the chain and propagates.
 */
package com.icbc.ctp.event.impl;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.event.IEvent;
import com.icbc.ctp.event.IEventListener;
import com.icbc.ctp.event.IInterruptEventListener;
import com.icbc.ctp.event.exception.EventHandledException;

import java.util.ArrayList;
import java.util.List;

public class ListenerChain {
	private static Log ctpLog = LogFactory
			.getCtpLog(ListenerChain.class);
	private String chainName;
	private List<IEventListener> eventListeners;

	public ListenerChain() {
		eventListeners = new ArrayList<IEventListener>();
	}

	//直接调用内部的事件监听器事件处理。监听器处理就是真正处理的了
	public void handleEvent(IEvent event) throws EventHandledException {
		for (IEventListener el : eventListeners) {
			// Reset for each listener so one listener's interrupt flag never applies to the next.
			boolean isInterrupt = false;
			try {
				isInterrupt = false;
				if (el instanceof IInterruptEventListener) {
					// Read before handleEvent so the flag is known if the handler throws. If
					// isInterrupt itself throws, the failure is caught with the flag still false.
					isInterrupt = ((IInterruptEventListener) el).isInterrupt();
				}
				el.handleEvent(event);
			} catch (EventHandledException de) {
				ctpLog.error("->ListenerChain:handleEvent", "when execute event"+event.getEventType() +",processor"+el.getEventListenerName()+"exception occur", de);
				if (isInterrupt)
					throw de;
			} catch (Exception e) {
				ctpLog.error("->ListenerChain:handleEvent", "when execute event"+event.getEventType() +",exception occur"+e.toString(), e);
				// Other exceptions are wrapped with code event4ctp-0001, so callers only ever
				// receive EventHandledException.
				if (isInterrupt)
					throw new EventHandledException(
							"event4ctp-0001", "ListenerChain:handleEvent", e);
			}
		}
	}

	public String getChainName() {
		return chainName;
	}

	public void setChainName(String chainName) {
		this.chainName = chainName;
	}

	public List<IEventListener> getListeners() {
		return eventListeners;
	}

	public void setListeners(List<IEventListener> eventListeners) {
		this.eventListeners = eventListeners;
	}

	public String toString() {
		return "load success!chainName=" + chainName + " eventListeners="
				+ this.eventListeners.toString();
	}
}
