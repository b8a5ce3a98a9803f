/*
 * Write-only step configuration: the invocation type, cancel operation and script value are each
 * supplied through their own setter.
 */
package com.icbc.ctp.core;

import com.icbc.ctp.core.impl.CancelOperation;

public interface ITransformerStep {

	public abstract void setInvokeType(String invokeType);

	public abstract void setCancelOperation(CancelOperation cancelOperation);

	public abstract void setScriptValue(String scriptValue);

}
