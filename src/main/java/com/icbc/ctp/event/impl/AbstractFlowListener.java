/*
 * Sends a flow event to one IFlowListener callback by comparing its type with the five flow type
 * constants. Subclasses implement only the callbacks themselves.
 */
package com.icbc.ctp.event.impl;

import com.icbc.ctp.event.IEvent;
import com.icbc.ctp.event.IFlowEvent;
import com.icbc.ctp.event.IFlowListener;
import com.icbc.ctp.event.exception.EventHandledException;

public abstract class AbstractFlowListener implements IFlowListener {
	@Override
	public void handleEvent(IEvent event) throws EventHandledException {
		// The match is exact and case-sensitive. A null or unrecognised type calls nothing, and
		// the cast assumes every event with a flow type implements IFlowEvent.
		if (IEvent.FLOW_EXECUTE_BEFORE_EVENT.equals(event.getEventType()))
			this.onBeforeExecuted((IFlowEvent) event);
		else if (IEvent.FLOW_EXECUTE_AFTER_EVENT.equals(event.getEventType()))
			this.onAfterExecuted((IFlowEvent) event);
		else if (IEvent.FLOW_EXECUTE_EXECEPTION_EVENT
				.equals(event.getEventType()))
			this.onExecuteThrowing((IFlowEvent) event);
		else if (IEvent.FLOW_EXECUTE_NORMAL_AFTER_EVENT.equals(event
				.getEventType()))
			this.onAfterNormalExecuted((IFlowEvent) event);
		else if (IEvent.FLOW_UNIT_EXECUTE_BEFORE_EVENT.equals(event
				.getEventType()))
			this.onBeforeUnitExecuted((IFlowEvent) event);
	}

}
