/*
 * Signals a handler failure, with an error code and message, plus optional cause and arguments
 * kept in the inherited args field.
 */
package com.icbc.ctp.channel.flow.exceptions;

import com.icbc.cte.base.TranFailException;

public class HandlerException extends TranFailException {

	private static final long serialVersionUID = 1214356126578987L;

	public HandlerException(String errCode, String errMsg) {
		super(errCode, errMsg);
	}

	public HandlerException(String errCode, String errMsg, Throwable t) {
		super(errCode, errMsg, t);
	}
	public HandlerException(String errCode, String errMsg, Object[] args) {
		super(errCode, errMsg);
		this.args = args;
	}

	public HandlerException(String errCode, String errMsg, Throwable t,
			Object[] args) {
		super(errCode, errMsg, t);
		this.args = args;
	}

}
