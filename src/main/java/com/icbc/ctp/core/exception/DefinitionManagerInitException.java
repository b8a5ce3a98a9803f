/*
 * Exception type with an error code and message, plus an optional argument array.
 */
package com.icbc.ctp.core.exception;

import com.icbc.cte.base.TranFailException;

public class DefinitionManagerInitException extends TranFailException {
	private static final long serialVersionUID = 2619270548656987549L;

	public DefinitionManagerInitException(String errorCode, String message) {
		super(errorCode, message);
	}

	/**
	 * The array reference is stored in the inherited args field exactly as passed.
	 */
	public DefinitionManagerInitException(String errorCode, String message, Object[] args) {
		super(errorCode, message);
		this.args = args;
	}

}
