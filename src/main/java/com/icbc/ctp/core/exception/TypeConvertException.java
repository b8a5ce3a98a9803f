/*
 * Exception type carrying an error code, a message, an optional cause and an optional argument
 * array.
 */
package com.icbc.ctp.core.exception;

import com.icbc.cte.base.TranFailException;

public class TypeConvertException extends TranFailException {
    
    private static final long serialVersionUID = 3521589566760021906L;

    public TypeConvertException(String errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }
    
    /**
     * The array reference is stored as given in the inherited args field.
     */
    public TypeConvertException(String errorCode, String errorMsg, Object[] args) {
        super(errorCode, errorMsg);
        this.args = args;
    }
    
    public TypeConvertException(String errorCode, String errorMsg, Throwable t) {
        super(errorCode, errorMsg, t);
    }

    /**
     * The cause is forwarded to the superclass, and the arguments are assigned afterwards.
     */
    public TypeConvertException(String errorCode, String errorMsg, Throwable t, Object[] args) {
        super(errorCode, errorMsg, t);
        this.args = args;
    }


}
