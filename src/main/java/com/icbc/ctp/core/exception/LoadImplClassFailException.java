/*
 * Exception type with an error code and message, with or without a cause; there is no
 * argument-array form.
 */
package com.icbc.ctp.core.exception;

import com.icbc.cte.base.TranFailException;

public class LoadImplClassFailException extends TranFailException {

	private static final long serialVersionUID = 975891824749418382L;

	public LoadImplClassFailException(String errorCode, String msg) {
		super(errorCode, msg);
	}

	public LoadImplClassFailException(String errorCode, String errorMsg, Throwable t) {
		super(errorCode, errorMsg, t);
	}
}
