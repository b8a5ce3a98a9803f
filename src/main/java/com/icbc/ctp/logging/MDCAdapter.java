package com.icbc.ctp.logging;

import java.util.Stack;

import org.apache.log4j.MDC;

/**
 * Per-thread values shown in log lines (%X{key}); unlike the slf4j MDC, a value may be any object,
 * e.g. an {@link MDCStack}.
 */
public final class MDCAdapter {

	private MDCAdapter() {
	}

	public static Object get(String key) {
		return MDC.get(key);
	}

	public static void put(String key, Object value) {
		if (value == null) {
			MDC.remove(key);
		} else {
			MDC.put(key, value);
		}
	}

	/**
	 * Ends an entry whose stack has been popped: the key is removed once its stack is empty (or
	 * when it holds no stack at all); a stack still holding outer entries stays.
	 */
	public static void pop(String key) {
		Object value = MDC.get(key);
		if (!(value instanceof Stack) || ((Stack<?>) value).isEmpty()) {
			MDC.remove(key);
		}
	}
}
