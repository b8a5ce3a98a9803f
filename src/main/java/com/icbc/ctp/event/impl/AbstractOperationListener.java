/*
 * Sends operation events to three abstract callbacks by type. Subclasses supply the listener name
 * and each handler.
 */
package com.icbc.ctp.event.impl;

import com.icbc.ctp.event.IEvent;
import com.icbc.ctp.event.IOperationEvent;
import com.icbc.ctp.event.IOperationListener;
import com.icbc.ctp.event.exception.EventHandledException;

public abstract class AbstractOperationListener implements IOperationListener {
	public abstract String getEventListenerName();

	public abstract void onBeforeExecuted(IOperationEvent event)
			throws EventHandledException;

	public abstract void onAfterExecuted(IOperationEvent event)
			throws EventHandledException;

	public abstract void onExecuteThrowing(IOperationEvent event);

	@Override
	public void handleEvent(IEvent event) throws EventHandledException {
		// Any other type is ignored. An event with an operation type but a different class fails
		// the cast with ClassCastException. ListenerChain logs that failure and rethrows it only
		// when the listener is an interrupting one.
		if (IEvent.OP_EXECUTE_BEFORE_EVENT.equals(event.getEventType()))
			this.onBeforeExecuted((IOperationEvent) event);
		else if (IEvent.OP_EXECUTE_AFTER_EVENT.equals(event.getEventType()))
			this.onAfterExecuted((IOperationEvent) event);
		else if (IEvent.OP_EXECUTE_EXECEPTION_EVENT.equals(event
				.getEventType()))
			this.onExecuteThrowing((IOperationEvent) event);
	}

}
