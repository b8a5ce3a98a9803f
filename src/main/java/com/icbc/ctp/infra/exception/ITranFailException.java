package com.icbc.ctp.infra.exception;

/**
 * A failure that carries an error code; the deepest one in a cause chain is the root failure.
 */
public interface ITranFailException {

	String getErrorCode();

	String getMessage();
}
