/*
 * Sends op-step events to three abstract callbacks according to their type. Subclasses supply the
 * listener name and the handlers.
 */
package com.icbc.ctp.event.impl;

import com.icbc.ctp.event.IEvent;
import com.icbc.ctp.event.IOpStepEvent;
import com.icbc.ctp.event.IOpStepListener;
import com.icbc.ctp.event.exception.EventHandledException;

public abstract class AbstractOpStepListener implements IOpStepListener {
	public abstract String getEventListenerName();

	public abstract void onBeforeExecuted(IOpStepEvent event)
			throws EventHandledException;

	public abstract void onAfterExecuted(IOpStepEvent event)
			throws EventHandledException;

	public abstract void onExecuteThrowing(IOpStepEvent event);

	@Override
	public void handleEvent(IEvent event) throws EventHandledException {
		// Only the three OPSTEP types are recognised, and any other type, such as a flow or
		// procedure type, is ignored. An event with a matching type that is not an IOpStepEvent
		// throws ClassCastException.
		if (IEvent.OPSTEP_EXECUTE_BEFORE_EVENT.equals(event.getEventType()))
			this.onBeforeExecuted((IOpStepEvent) event);
		else if (IEvent.OPSTEP_EXECUTE_AFTER_EVENT.equals(event.getEventType()))
			this.onAfterExecuted((IOpStepEvent) event);
		else if (IEvent.OPSTEP_EXECUTE_EXECEPTION_EVENT.equals(event
				.getEventType()))
			this.onExecuteThrowing((IOpStepEvent) event);
	}

}
