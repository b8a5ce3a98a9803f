/*
 * AbstractFlowListener picks one of these callbacks by event type. Only onExecuteThrowing cannot
 * raise EventHandledException.
 */
package com.icbc.ctp.event;

import com.icbc.ctp.event.exception.EventHandledException;

public interface IFlowListener extends IEventListener {
	void onBeforeExecuted(IFlowEvent event) throws EventHandledException;

	void onAfterExecuted(IFlowEvent event) throws EventHandledException;

	void onAfterNormalExecuted(IFlowEvent event) throws EventHandledException;

	void onExecuteThrowing(IFlowEvent event);

	void onBeforeUnitExecuted(IFlowEvent event) throws EventHandledException;
}
