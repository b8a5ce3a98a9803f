package com.icbc.ctp.ioc.processor;

/**
 * Raised by a ModuleFactoryAfterProcessor; the factory wraps it in a FactortInitialException.
 */
public class ModuleFactoryAfterProcessException extends Exception {

    private static final long serialVersionUID = 1L;

    public ModuleFactoryAfterProcessException(String message) {
        super(message);
    }

    public ModuleFactoryAfterProcessException(String message, Throwable cause) {
        super(message, cause);
    }
}
