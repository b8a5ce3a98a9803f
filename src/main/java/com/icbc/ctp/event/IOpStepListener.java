/*
 * AbstractOpStepListener picks one of these step callbacks from the event type. The throwing
 * callback cannot raise EventHandledException.
 */
package com.icbc.ctp.event;

import com.icbc.ctp.event.exception.EventHandledException;

/**
 * EventListener interface
 * 
 */
public interface IOpStepListener extends IEventListener {
	void onBeforeExecuted(IOpStepEvent event) throws EventHandledException;

	void onAfterExecuted(IOpStepEvent event) throws EventHandledException;

	void onExecuteThrowing(IOpStepEvent event);
}
