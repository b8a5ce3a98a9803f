/*
 * Format-package exception built on TranFailException; each constructor only forwards its error
 * code, message, cause and arguments to the matching super constructor and adds no state.
 */
package com.icbc.ctp.format.exception;

import com.icbc.cte.base.TranFailException;

/**
 * @Classname FormatException
 */
public class FormatException extends TranFailException {
    private static final long serialVersionUID = -5626366408658044346L;

    public FormatException() {
        super();
    }

    public FormatException(String message) {
        super(message);
    }

    public FormatException(String errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }

    /**
     * 没有错误代码的构造方法
     */
    @Deprecated
    public FormatException(String errorMsg, Throwable t) {
        // The error code passed up is an empty string; callers that have a code use the
        // three-argument constructor instead.
        super("", errorMsg, t);
    }

    public FormatException(String errorCode, String errorMsg, Throwable t, Object[] args) {
        super(errorCode, errorMsg, t, args);
    }

    public FormatException(String errorCode, String errorMsg, Throwable t) {
        super(errorCode, errorMsg, t);
    }
}
