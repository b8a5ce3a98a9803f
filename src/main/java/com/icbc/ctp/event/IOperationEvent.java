/*
 * Operation event that exposes only the composite being executed.
 */
package com.icbc.ctp.event;

import com.icbc.ctp.core.IComposite;

public interface IOperationEvent extends IEvent {
	IComposite getOperation();
}
