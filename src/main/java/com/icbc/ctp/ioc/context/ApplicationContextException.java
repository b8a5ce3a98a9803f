package com.icbc.ctp.ioc.context;

import com.icbc.ctp.ioc.ModulesException;

/**
 * Raised when the module factory cannot be closed cleanly, e.g. a destroy method failed. It is a
 * ModulesException, so callers that declare the module exceptions may rethrow it.
 */
public class ApplicationContextException extends ModulesException {

    private static final long serialVersionUID = 1L;

    public ApplicationContextException(String message) {
        super(message);
    }

    public ApplicationContextException(String message, Throwable cause) {
        super(message, cause);
    }
}
