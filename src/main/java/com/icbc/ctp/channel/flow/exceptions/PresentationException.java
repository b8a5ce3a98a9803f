/*
 * Signals a presentation failure, carrying an error code, a message and optionally a cause.
 */
package com.icbc.ctp.channel.flow.exceptions;

import com.icbc.cte.base.TranFailException;

public class PresentationException extends TranFailException {

	private static final long serialVersionUID = 1214356126578911L;

	public PresentationException(String errCode, String errMsg) {
		super(errCode, errMsg);
	}

	public PresentationException(String errCode, String errMsg, Throwable t) {
		super(errCode, errMsg, t);
	}

}
