/*
 * Exception type declared by IContext's expression read and write methods. Its constructors
 * forward codes, messages and causes to TranFailException, and some also keep extra arguments.
 */
package com.icbc.ctp.core.exception;

import com.icbc.cte.base.TranFailException;

public class ContextEvaluateException extends TranFailException {
    
    private static final long serialVersionUID = 4785776091079533841L;

    /**
     * The only constructor without an error code; the message alone is forwarded.
     */
    public ContextEvaluateException(String errorMsg){
        super(errorMsg);
    }
    public ContextEvaluateException(String errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }

    /**
     * Varargs, so arguments can be listed inline; when none are passed, args becomes an empty
     * array rather than null.
     */
    public ContextEvaluateException(String errorCode, String errorMsg, Object... args) {
        super(errorCode, errorMsg);
        this.args = args;
    }
    
    public ContextEvaluateException(String errorCode, String errorMsg, Throwable t) {
        super(errorCode, errorMsg, t);
    }

    /**
     * Same as the previous form with a cause; args is assigned after super returns.
     */
    public ContextEvaluateException(String errorCode, String errorMsg, Throwable t, Object... args) {
        super(errorCode, errorMsg, t);
        this.args = args;
    }
}
