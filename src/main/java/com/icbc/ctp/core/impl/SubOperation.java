/*
 * Runs a nested operation. execute builds a fresh Operation from this component's type through
 * OpAssemblyFactory and hands it, with the caller's context, to executeOperation. Any factory
 * failure is rewrapped as an OperationExecuteException carrying code CORE_00056 and the type as
 * its argument.
 */
package com.icbc.ctp.core.impl;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.OperationExecuteException;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

public class SubOperation extends ExecutableComponent {

	protected String invokeType;

	private boolean combineContext = false;

	/**
	 * Returns 0 whenever the sub-operation finishes without throwing; an exception from
	 * executeOperation reaches the caller unchanged.
	 */
	public int execute(IContext acontext) throws OperationExecuteException {
		Operation subOp = null;
		// 生成的子Operation
		try {
			subOp = OpAssemblyFactory.getInstance().createOperation(getType());
		} catch (Exception e1) {
			OperationExecuteException exception = new OperationExecuteException(
					EngineExceptionCode.CORE_00056,
					"can't create op[" + getType() + "], operation is null.",
					e1, new Object[]{getType()});
			throw exception;
		}
		executeOperation(acontext, subOp);
		return 0;
	}

	public String getInvokeType() {
		return invokeType;
	}

	public void setInvokeType(String invokeType) {
		this.invokeType = invokeType;
	}

	public boolean isCombineContext() {
		return combineContext;
	}

	public void setCombineContext(boolean combineContext) {
		this.combineContext = combineContext;
	}

	public String toString() {
		// String.valueOf prints a null definition as "null" instead of throwing.
		return String.valueOf(this.getDefinition());
	}

}
