/*
 * Signals failure to create a handler, carrying an error code, a message and optionally a cause.
 */
package com.icbc.ctp.channel.flow.exceptions;

import com.icbc.cte.base.TranFailException;

public class CreateHandlerException extends TranFailException {

	private static final long serialVersionUID = 3748769897792578725L;

	public CreateHandlerException(String errCode, String errMsg) {
		super(errCode, errMsg);
	}

	public CreateHandlerException(String errCode, String errMsg, Throwable t) {
		super(errCode, errMsg, t);
	}

}
