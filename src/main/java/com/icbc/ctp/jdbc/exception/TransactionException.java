/*
 * Transaction error built on TranFailException with an error code and message, plus an optional
 * cause and message arguments stored in the inherited args field;
 * CloseTransactionNotBeginException extends it, so catching this type covers both.
 */
package com.icbc.ctp.jdbc.exception;

import com.icbc.cte.base.TranFailException;

public class TransactionException extends TranFailException
{

    private static final long serialVersionUID = 8072475954168853932L;

    public TransactionException(String errorCode, String errorMsg, Throwable t)
    {
        super(errorCode, errorMsg, t);
    }

    public TransactionException(String errorCode, String errorMsg)
    {
        super(errorCode, errorMsg);
    }

    public TransactionException(String errorCode, String errorMsg, Throwable t, Object[] args)
    {
        super(errorCode, errorMsg, t);
        this.args = args;
    }

    public TransactionException(String errorCode, String errorMsg, Object[] args)
    {
        super(errorCode, errorMsg);
        this.args = args;
    }
}
