package com.icbc.cte.base;

import com.icbc.ctp.core.impl.CancelOperation;

/**
 * Implementations expose a CancelOperation through a single getter.
 */
public interface IOperationCancel {
	public CancelOperation getCancelOperation();
}
