/*
 * Exception type carrying an error code, a message, an optional cause and optional arguments.
 */
package com.icbc.ctp.core.exception;

import com.icbc.cte.base.TranFailException;

public class CreateOperationException extends TranFailException {

    private static final long serialVersionUID = -2025309832808013597L;

    public CreateOperationException(String errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }

    /**
     * Takes a plain array rather than varargs; the reference is stored as given, not copied.
     */
    public CreateOperationException(String errorCode, String errorMsg, Object[] args) {
        super(errorCode, errorMsg);
        this.args = args;
    }
    
    public CreateOperationException(String errorCode, String errorMsg, Throwable t) {
        super(errorCode, errorMsg, t);
    }

    /**
     * The cause is forwarded to the superclass, and the arguments are assigned afterwards.
     */
    public CreateOperationException(String errorCode, String errorMsg, Throwable t, Object[] args) {
        super(errorCode, errorMsg, t);
        this.args = args;
    }
}
