/*
 * AbstractProcedureListener picks one of these procedure callbacks by type. Every callback
 * receives an IOpStepEvent, so procedure events must implement that interface or the cast fails.
 */
package com.icbc.ctp.event;

import com.icbc.ctp.event.exception.EventHandledException;

public interface IProcedureEventListener extends IEventListener {

	public void onBeforeExecuted(IOpStepEvent event) throws EventHandledException;

	public void onAfterExecuted(IOpStepEvent event) throws EventHandledException;

	public void onOverFlowCheck(IOpStepEvent event) throws EventHandledException;

	public void onExecuteTimeCheck(IOpStepEvent event)
			throws EventHandledException;
}
