package com.icbc.ctp.ioc;

/**
 * A module definition is wrong or a module cannot be wired: unknown reference, unresolved placeholder, failed property.
 */
public class ModulesException extends Exception {

    private static final long serialVersionUID = 1L;

    public ModulesException(String message) {
        super(message);
    }

    public ModulesException(String message, Throwable cause) {
        super(message, cause);
    }
}
