/*
 * Subtype of TranFailException whose constructors each forward their arguments unchanged to the
 * matching TranFailException constructor, so message lookup, cause-chain handling and display
 * behave identically, while callers can catch this type separately.
 */
package com.icbc.cte.base;

/**
 * WFFailException.java
 */
public class WFFailException extends TranFailException {
    private static final long serialVersionUID = 6443166035557615688L;

    public WFFailException() {
        super();
    }

    public WFFailException(String error) {
        super(error);
    }

    public WFFailException(String errCode, String error) {
        super(errCode, error);
    }

    public WFFailException(String errCode, String error, Object[] params) {
        super(errCode, error, params);
    }

    public WFFailException(String errCode, String error, Throwable ex) {
        super(errCode, error, ex);
    }

    public WFFailException(String errCode, String error, Throwable ex,
            Object[] params) {
        super(errCode, error, ex, params);
    }
}
