/*
 * Error raised when extracting results, carrying an error code and message; the four constructors
 * combine an optional cause with optional message arguments, which are assigned to the inherited
 * args field after construction.
 */
package com.icbc.ctp.jdbc.exception;

import com.icbc.cte.base.TranFailException;

/**
 * DB访问过程中的error自定义异常
 * 
 */
public class ResultExtractException extends TranFailException {
	
	private static final long serialVersionUID = 2734719173445832157L;

	public ResultExtractException(String errorCode, String errorMsg, Throwable t) {
		super(errorCode, errorMsg, t);
	}

	public ResultExtractException(String errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}	
	
	public ResultExtractException(String errorCode, String errorMsg, Throwable t,Object[] args) {
		super(errorCode, errorMsg, t);
		this.args = args;
	}	
	
	public ResultExtractException(String errorCode, String errorMsg,Object[] args) {
		super(errorCode, errorMsg);
		this.args = args;
	}	

}
