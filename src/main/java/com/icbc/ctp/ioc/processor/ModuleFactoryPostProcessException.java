package com.icbc.ctp.ioc.processor;

/**
 * Raised by a ModuleFactoryPostProcessor; the factory wraps it in a FactortInitialException.
 */
public class ModuleFactoryPostProcessException extends Exception {

    private static final long serialVersionUID = 1L;

    public ModuleFactoryPostProcessException(String message) {
        super(message);
    }

    public ModuleFactoryPostProcessException(String message, Throwable cause) {
        super(message, cause);
    }
}
