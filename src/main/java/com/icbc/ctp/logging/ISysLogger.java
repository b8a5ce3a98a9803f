package com.icbc.ctp.logging;

/**
 * System log of one kind of unit (page flow, operation, procedure call, ...): where a unit is
 * entered, left, or fails, with the request's runtime data.
 */
public interface ISysLogger {

	boolean isSysEnabled();

	void entry();

	void entry(String message);

	void exit();

	void exit(String message);

	void exception(String message, Throwable t);
}
