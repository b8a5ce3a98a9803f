/*
 * Signals failure while building a page flow or its parts, carrying an error code, a message and
 * optionally a cause and message arguments.
 */
package com.icbc.ctp.channel.flow.exceptions;

import com.icbc.cte.base.TranFailException;

public class CreateFlowException extends TranFailException {

	private static final long serialVersionUID = -6757586368639176575L;

	public CreateFlowException(String errCode, String errMsg) {
		super(errCode, errMsg);
	}

	public CreateFlowException(String errCode, String errMsg, Throwable t) {
		super(errCode, errMsg, t);
	}
	public CreateFlowException(String errCode, String errMsg, Object[] args) {
		super(errCode, errMsg);
		this.args = args;
	}

	public CreateFlowException(String errCode, String errMsg, Throwable t,
			Object[] args) {
		super(errCode, errMsg, t);
		this.args = args;
	}

}
