package com.icbc.ctp.logging;

import java.util.Stack;

/**
 * A stack kept in the logging MDC; in a log line it reads as its top entry (the innermost one), or
 * as an empty string when empty.
 */
public class MDCStack extends Stack<Object> {

	private static final long serialVersionUID = -2650468417201004271L;

	@Override
	public synchronized String toString() {
		return isEmpty() ? "" : String.valueOf(peek());
	}
}
