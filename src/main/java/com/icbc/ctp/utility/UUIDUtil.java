package com.icbc.ctp.utility;

import java.util.UUID;

/**
 * Unique ids.
 */
public final class UUIDUtil {

	private UUIDUtil() {
	}

	/**
	 * A random UUID as 32 lower-case hexadecimal digits (no dashes).
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
