/*
 * Transaction error type carrying an error code and message, optionally with a cause or message
 * arguments; as a TransactionException subtype, handlers catching TransactionException also catch
 * it.
 */
package com.icbc.ctp.jdbc.exception;

public class CloseTransactionNotBeginException extends TransactionException
{

    private static final long serialVersionUID = -5964764125523794665L;

    public CloseTransactionNotBeginException(String errorCode, String errorMsg, Throwable t)
    {
        super(errorCode, errorMsg, t);
    }

    public CloseTransactionNotBeginException(String errorCode, String errorMsg)
    {
        super(errorCode, errorMsg);
    }

    public CloseTransactionNotBeginException(String errorCode, String errorMsg, Object[] args)
    {
        super(errorCode, errorMsg);
        this.args = args;
    }
}
