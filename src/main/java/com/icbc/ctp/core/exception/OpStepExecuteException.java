/*
 * Exception type with two families of constructors. The first takes an error code, a message and
 * an optional cause and arguments. The second adds a leading preErrorCode and hands every value,
 * including arguments or an interInfos string, straight to the matching superclass constructor.
 */
package com.icbc.ctp.core.exception;

import com.icbc.cte.base.TranFailException;

public class OpStepExecuteException extends TranFailException {

    private static final long serialVersionUID = 8230268276646650931L;

    public OpStepExecuteException(String errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }

    public OpStepExecuteException(String errorCode, String errorMsg, Throwable t) {
        super(errorCode, errorMsg, t);
    }

    /**
     * Varargs arguments are assigned here after super, unlike the preErrorCode forms, which pass
     * them to super.
     */
    public OpStepExecuteException(String errorCode, String errorMsg, Throwable t, Object... args) {
        super(errorCode, errorMsg, t);
        this.args = args;
    }

    /**
     * With three String arguments this overload is selected, so the first string becomes
     * preErrorCode rather than errorCode.
     */
    public OpStepExecuteException(String preErrorCode, String errorCode, String errorMsg) {
        super(preErrorCode, errorCode, errorMsg);
    }

    public OpStepExecuteException(String preErrorCode, String errorCode, String errorMsg, Throwable t) {
        super(preErrorCode, errorCode, errorMsg, t);
    }

    public OpStepExecuteException(String preErrorCode, String errorCode, String errorMsg, Object[] args) {
        super(preErrorCode, errorCode, errorMsg, args);
    }

    public OpStepExecuteException(String preErrorCode, String errorCode, String errorMsg, Throwable t, Object[] args) {
        super(preErrorCode, errorCode, errorMsg, t, args);
    }

    /**
     * interInfos is a single string forwarded unchanged to the superclass.
     */
    public OpStepExecuteException(String preErrorCode, String errorCode, String errorMsg, Throwable t, String interInfos) {
        super(preErrorCode, errorCode, errorMsg, t, interInfos);
    }

}
