/*
 * Lookup failure thrown, for example, by CTEOperation.getService when a service name resolves to
 * null. Constructors forward code, message and cause to ContextEvaluateException, and the args
 * variants also store message arguments in the inherited args field.
 */
package com.icbc.cte.base;

import com.icbc.ctp.core.exception.ContextEvaluateException;

public class CTEObjectNotFoundException extends ContextEvaluateException {

	private static final long serialVersionUID = -409982208568408918L;

	public CTEObjectNotFoundException(String s) {
		super(s, null);
	}

	public CTEObjectNotFoundException(String errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
	
	public CTEObjectNotFoundException(String errorCode, String errorMsg, Object[] args) {
		super(errorCode, errorMsg);
		this.args = args;
	}

	public CTEObjectNotFoundException(String errorCode, String errorMsg, Throwable t) {
		super(errorCode, errorMsg, t);
	}

	public CTEObjectNotFoundException(String errorCode, String errorMsg, Throwable t, Object[] args) {
		super(errorCode, errorMsg, t);
		this.args = args;
	}
}
