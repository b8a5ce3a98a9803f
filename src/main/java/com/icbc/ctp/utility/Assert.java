package com.icbc.ctp.utility;

/**
 * Argument checks that fail with IllegalArgumentException.
 */
public final class Assert {

	private Assert() {
	}

	public static void isNotNull(Object o, String message) {
		if (o == null) {
			throw new IllegalArgumentException(message);
		}
	}
}
