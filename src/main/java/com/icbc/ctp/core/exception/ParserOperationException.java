/*
 * Exception type carrying an error code, a message, an optional cause and an optional argument
 * array.
 */
package com.icbc.ctp.core.exception;

import com.icbc.cte.base.TranFailException;

public class ParserOperationException extends TranFailException {
   
    private static final long serialVersionUID = -2590345703975436370L;

    public ParserOperationException(String errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }
    
    public ParserOperationException(String errorCode, String errorMsg, Throwable t) {
        super(errorCode, errorMsg, t);
    }

    /**
     * The array reference is stored as given, and no cause is recorded.
     */
    public ParserOperationException(String errorCode, String errorMsg, Object[] args) {
        super(errorCode, errorMsg);
        this.args = args;
    }
    
    /**
     * The cause is forwarded to the superclass, and the array is assigned afterwards.
     */
    public ParserOperationException(String errorCode, String errorMsg, Throwable t, Object[] args) {
        super(errorCode, errorMsg, t);
        this.args = args;
    }
}
