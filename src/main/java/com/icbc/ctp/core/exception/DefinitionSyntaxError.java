/*
 * Despite its name, this is a TranFailException subclass, so TranFailException handlers catch it.
 */
package com.icbc.ctp.core.exception;

import com.icbc.cte.base.TranFailException;

public class DefinitionSyntaxError extends TranFailException {

	private static final long serialVersionUID = -5728980903373743680L;

	public DefinitionSyntaxError(String errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	/**
	 * The array reference is stored in the inherited args field as passed.
	 */
	public DefinitionSyntaxError(String errorCode, String errorMsg, Object[] args) {
		super(errorCode, errorMsg);
		this.args = args;
	}
}
