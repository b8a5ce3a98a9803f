/*
 * Signals failure while running a flow, with an error code and message, plus optional cause and
 * arguments stored in the inherited args field.
 */
package com.icbc.ctp.channel.flow.exceptions;

import com.icbc.cte.base.TranFailException;

public class FlowExecuteException extends TranFailException {

	private static final long serialVersionUID = -7709658188465100236L;

	public FlowExecuteException(String errCode, String errMsg) {
		super(errCode, errMsg);
	}

	public FlowExecuteException(String errCode, String errMsg, Throwable t) {
		super(errCode, errMsg, t);
	}
	public FlowExecuteException(String errCode, String errMsg, Object[] args) {
		super(errCode, errMsg);
		this.args = args;
	}

	public FlowExecuteException(String errCode, String errMsg, Throwable t,
			Object[] args) {
		super(errCode, errMsg, t);
		this.args = args;
	}

}
