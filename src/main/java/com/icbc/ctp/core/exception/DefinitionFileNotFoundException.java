/*
 * Exception type with an error code and message, plus an optional argument array.
 */
package com.icbc.ctp.core.exception;

import com.icbc.cte.base.TranFailException;

public class DefinitionFileNotFoundException extends TranFailException {

	private static final long serialVersionUID = -2943332490719149101L;

	public DefinitionFileNotFoundException(String errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	/**
	 * The array reference is kept in the inherited args field exactly as passed.
	 */
	public DefinitionFileNotFoundException(String errorCode, String errorMsg, Object[] args) {
		super(errorCode, errorMsg);
		this.args = args;
	}
}
