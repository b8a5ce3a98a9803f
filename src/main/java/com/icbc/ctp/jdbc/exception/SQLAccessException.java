/*
 * Database access error built on TranFailException with an error code and message; constructors
 * add an optional cause and optional message arguments, stored in the inherited args field, and
 * ProcedureException extends it.
 */
package com.icbc.ctp.jdbc.exception;

import com.icbc.cte.base.TranFailException;

/**
 * DB访问过程中的error自定义异常
 * 
 */
public class SQLAccessException extends TranFailException {
	
	private static final long serialVersionUID = 6985949823469120068L;

	public SQLAccessException(String errorCode, String errorMsg, Throwable t) {
		super(errorCode, errorMsg, t);
	}

	public SQLAccessException(String errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}	
	
	public SQLAccessException(String errorCode, String errorMsg, Throwable t,Object[] args) {
		super(errorCode, errorMsg, t);
		this.args = args;
	}	
	
	public SQLAccessException(String errorCode, String errorMsg,Object[] args) {
		super(errorCode, errorMsg);
		this.args = args;
	}	

}
