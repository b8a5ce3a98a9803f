/*
 * Stored-procedure error carrying an error code and message, with an optional cause and optional
 * message arguments; it extends SQLAccessException, so any handler catching SQLAccessException
 * also catches it.
 */
package com.icbc.ctp.jdbc.exception;

public class ProcedureException extends SQLAccessException {

	private static final long serialVersionUID = 402965401194094730L;
	

	public ProcedureException(String errorCode, String errorMsg, Throwable t) {
		super(errorCode, errorMsg, t);
	}
	
	/**
	 * The arguments are assigned to the inherited field after the parent constructor runs.
	 */
	public ProcedureException(String errorCode, String errorMsg, Object[] args) {
        super(errorCode, errorMsg);
        this.args = args;
    }
	
	public ProcedureException(String errorCode, String errorMsg,Throwable t,Object[] args) {
	    super(errorCode, errorMsg,t);
	    this.args = args;
	}

    public ProcedureException(String errorCode, String errorMsg)
    {
        super(errorCode, errorMsg);
    }
}
