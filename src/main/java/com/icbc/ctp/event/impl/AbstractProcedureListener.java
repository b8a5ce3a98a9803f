/*
 * Gives procedure listeners a do-nothing default for every callback and a null name, and maps the
 * five procedure type strings to those callbacks. Subclasses override only the callbacks they
 * need. The class is concrete, so a direct instance receives events but does nothing.
 */
package com.icbc.ctp.event.impl;

import com.icbc.ctp.event.IEvent;
import com.icbc.ctp.event.IOpStepEvent;
import com.icbc.ctp.event.IProcedureEventListener;
import com.icbc.ctp.event.exception.EventHandledException;

public class AbstractProcedureListener implements IProcedureEventListener {

	@Override
	public String getEventListenerName() {
		// A null name appears as "null" in ListenerChain's error log text.
		return null;
	}

	public void onBeforeExecuted(IOpStepEvent event)
			throws EventHandledException {
	}

	public void onAfterExecuted(IOpStepEvent event)
			throws EventHandledException {
	}

	public void
			onExecuteThrowing(IOpStepEvent event) {
	}

	@Override
	public void onOverFlowCheck(IOpStepEvent event)
			throws EventHandledException {
	}

	@Override
	public void onExecuteTimeCheck(IOpStepEvent event)
			throws EventHandledException {
	}

	@Override
	public void handleEvent(IEvent event) throws EventHandledException {
		// For example, type "procedureSize" reaches onOverFlowCheck and "procedureExecTime"
		// reaches onExecuteTimeCheck. An unlisted type falls through every branch and nothing
		// runs.
		if (IEvent.PROCEDURE_START_EVENT.equals(event.getEventType())) {
			this.onBeforeExecuted((IOpStepEvent) event);
		} else if (IEvent.PROCEDURE_END.equals(event.getEventType())) {
			this.onAfterExecuted((IOpStepEvent) event);
		} else if (IEvent.PROCEDURE_EXECEPTION_EVENT.equals(event
				.getEventType())) {
			this.onExecuteThrowing((IOpStepEvent) event);
		} else if (IEvent.PROCEDURE_SIZE_CHECK_EVENT.equals(event
				.getEventType())) {
			this.onOverFlowCheck((IOpStepEvent) event);
		} else if (IEvent.PROCEDURE_EXEC_TIME_CHECK_EVENT.equals(event
				.getEventType())) {
			this.onExecuteTimeCheck((IOpStepEvent) event);
		}
	}

}
