/*
 * Defines a general channel failure carrying an error code, a message and optional cause and
 * message arguments.
 */
package com.icbc.ctp.channel.flow.exceptions;

import com.icbc.cte.base.TranFailException;

public class ChannelException extends TranFailException {

	private static final long serialVersionUID = 223453454325243L;

	public ChannelException(String errCode, String errMsg) {
		super(errCode, errMsg);
	}

	public ChannelException(String errCode, String errMsg, Throwable t) {
		super(errCode, errMsg, t);
	}
	/**
	 * The args array goes into the args field inherited from TranFailException, alongside the code
	 * and message.
	 */
	public ChannelException(String errCode, String errMsg, Object[] args) {
		super(errCode, errMsg);
		this.args = args;
	}

	public ChannelException(String errCode, String errMsg, Throwable t,
			Object[] args) {
		super(errCode, errMsg, t);
		this.args = args;
	}

}
