/*
 * Operation-step event data: the operation, the step, the context and the exception, with the
 * first two typed as Object.
 */
package com.icbc.ctp.event;

import com.icbc.ctp.core.IContext;

public interface IOpStepEvent extends IEvent {
	Object getOperation();

	Object getOpStep();

	IContext getContext();

	Exception getException();
}
