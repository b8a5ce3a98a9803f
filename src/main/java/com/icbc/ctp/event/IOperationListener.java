/*
 * AbstractOperationListener picks one of these operation callbacks from the type string. Only the
 * before and after callbacks may raise EventHandledException.
 */
package com.icbc.ctp.event;

import com.icbc.ctp.event.exception.EventHandledException;

/**
 * EventListener interface
 * 
 */
public interface IOperationListener extends IEventListener {
	void onBeforeExecuted(IOperationEvent event) throws EventHandledException;

	void onAfterExecuted(IOperationEvent event) throws EventHandledException;

	void onExecuteThrowing(IOperationEvent event);
}
