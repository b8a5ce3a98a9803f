package com.icbc.ctp.ioc;

/**
 * A module cannot be instantiated: its class is missing, or its constructor or factory method failed.
 */
public class ConstructorException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConstructorException(String message) {
        super(message);
    }

    public ConstructorException(String message, Throwable cause) {
        super(message, cause);
    }
}
