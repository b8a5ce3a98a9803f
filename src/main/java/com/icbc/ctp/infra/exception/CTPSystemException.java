package com.icbc.ctp.infra.exception;

/**
 * Unchecked failure of the platform itself (start, configuration), with an error code.
 */
public class CTPSystemException extends CTPRuntimeException {

	private static final long serialVersionUID = -3620947729254177093L;

	public CTPSystemException(String errorCode, String message) {
		super(errorCode, message);
	}

	public CTPSystemException(String errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}
}
