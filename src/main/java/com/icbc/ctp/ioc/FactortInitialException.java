package com.icbc.ctp.ioc;

/**
 * The module factory failed to initialise: a module file cannot be read or parsed, or an init method or a factory processor failed.
 */
public class FactortInitialException extends Exception {

    private static final long serialVersionUID = 1L;

    public FactortInitialException(String message) {
        super(message);
    }

    public FactortInitialException(String message, Throwable cause) {
        super(message, cause);
    }
}
