package com.icbc.ctp.utility;

/**
 * Array helpers.
 */
public final class ArrayUtil {

	private ArrayUtil() {
	}

	/**
	 * True when the object is an array (of objects or of primitives).
	 */
	public static boolean isArray(Object o) {
		return o != null && o.getClass().isArray();
	}
}
