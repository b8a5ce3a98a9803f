/*
 * Configuration-reading error built on TranFailException with an error code and message; unlike
 * the sibling exceptions here, its arguments constructor takes a String array rather than an
 * Object array.
 */
package com.icbc.ctp.jdbc.exception;

import com.icbc.cte.base.TranFailException;

public class ReadDBAccessConfigException extends TranFailException
{

    private static final long serialVersionUID = -6040410166141866271L;

    public ReadDBAccessConfigException(String errorCode, String errorMsg, Throwable t)
    {
        super(errorCode, errorMsg, t);
    }

    public ReadDBAccessConfigException(String errorCode, String errorMsg)
    {
        super(errorCode, errorMsg);
    }

    public ReadDBAccessConfigException(String errorCode, String errorMsg, String[] args)
    {
        super(errorCode, errorMsg);
        this.args = args;
    }
}
