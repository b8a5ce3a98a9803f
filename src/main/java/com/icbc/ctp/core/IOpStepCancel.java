/*
 * Single-method contract: cancel is called with the context it acts on.
 */
package com.icbc.ctp.core;

public interface IOpStepCancel {
	
	public void cancel(IContext context);
}
