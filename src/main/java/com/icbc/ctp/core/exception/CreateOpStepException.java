/*
 * Exception type carrying an error code, a message, an optional cause and optional arguments.
 */
package com.icbc.ctp.core.exception;

import com.icbc.cte.base.TranFailException;

public class CreateOpStepException extends TranFailException {

    private static final long serialVersionUID = 5392822312565988392L;

    public CreateOpStepException(String errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }

    /**
     * Takes a plain array rather than varargs, so callers must build it; the reference is stored
     * as given, not copied.
     */
    public CreateOpStepException(String errorCode, String errorMsg, Object[] args) {
        super(errorCode, errorMsg);
        this.args = args;
    }
    
    public CreateOpStepException(String errorCode, String errorMsg, Throwable t) {
        super(errorCode, errorMsg, t);
    }

    /**
     * The cause goes to the superclass, and the array is assigned afterwards.
     */
    public CreateOpStepException(String errorCode, String errorMsg, Throwable t, Object[] args) {
        super(errorCode, errorMsg, t);
        this.args = args;
    }
}
