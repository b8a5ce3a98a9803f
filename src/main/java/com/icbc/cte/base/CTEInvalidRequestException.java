/*
 * Request-error subtype of CTEException whose constructors only pass their arguments to the
 * matching parent constructors.
 */
package com.icbc.cte.base;

public class CTEInvalidRequestException extends CTEException {

	public CTEInvalidRequestException() {
	}

	public CTEInvalidRequestException(String s) {
		super(s);
	}

	public CTEInvalidRequestException(String title, String errLocal, String errMsgDesc) {
		super(title, errLocal, errMsgDesc);
	}

}
