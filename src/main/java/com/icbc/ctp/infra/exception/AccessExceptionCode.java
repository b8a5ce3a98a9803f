package com.icbc.ctp.infra.exception;

/**
 * Error codes of access to containers and resources. Each code's value is its own name.
 */
public final class AccessExceptionCode {

	public static final String NULL_POINTER = "NULL_POINTER";

	private AccessExceptionCode() {
	}
}
