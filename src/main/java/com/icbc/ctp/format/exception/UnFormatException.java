/*
 * Subtype of FormatException for errors raised while unformatting; its constructors forward to
 * FormatException and add no state, and it has no code-and-message-only constructor.
 */
package com.icbc.ctp.format.exception;

/**
 * format 包中通用异常，专门处理unformat方法中出的异常
 * 
 * @Classname UnFormatException
 */
public class UnFormatException extends FormatException {

    private static final long serialVersionUID = 8960714218088418532L;

    public UnFormatException() {
        super();
    }

    public UnFormatException(String message) {
        super(message);
    }

    public UnFormatException(String errorCode, String errorMsg, Throwable t) {
        super(errorCode, errorMsg, t);
    }

    public UnFormatException(String errorCode, String errorMsg, Throwable t, Object[] args) {
        super(errorCode, errorMsg, t, args);
    }

}
