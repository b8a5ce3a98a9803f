package com.icbc.ctp.util;

import java.util.UUID;

/**
 * Unique ids (transaction and tracing ids).
 */
public final class UUIDGenerator {

	private UUIDGenerator() {
	}

	/**
	 * A random UUID as 32 lower-case hexadecimal digits (no dashes).
	 */
	public static String generate() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
