package com.icbc.ctp.service.data.sdo.ext.data.sdo;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Conversions of loosely typed values (strings from requests, numbers of any class) to the simple
 * types of data objects. Null and blank strings give zero, false, '\0' or null.
 */
public class DataUtil {

	/** Date patterns tried in turn when a string is read as a date. */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyyMMddHHmmss", "yyyyMMdd",
			"HH:mm:ss" };

	/** Pattern used when a date is written as a string. */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static String text(Object value) {
		if (value == null) {
			return null;
		}
		String s = value.toString().trim();
		return s.length() == 0 ? null : s;
	}

	/**
	 * Dates are written with {@link #DATE_FORMAT}; anything else through toString.
	 */
	public static String toString(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Date) {
			return new SimpleDateFormat(DATE_FORMAT).format((Date) value);
		}
		if (value instanceof Calendar) {
			return toString(((Calendar) value).getTime());
		}
		return value.toString();
	}

	private static BigDecimal toNumber(Object value) {
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof Number) {
			return new BigDecimal(value.toString());
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		if (value instanceof Character) {
			return BigDecimal.valueOf(((Character) value).charValue());
		}
		if (value instanceof Date) {
			return BigDecimal.valueOf(((Date) value).getTime());
		}
		String s = text(value);
		return s == null ? null : new BigDecimal(s);
	}

	public static short toShort(Object value) {
		BigDecimal n = toNumber(value);
		return n == null ? 0 : n.shortValue();
	}

	public static int toInt(Object value) {
		BigDecimal n = toNumber(value);
		return n == null ? 0 : n.intValue();
	}

	public static long toLong(Object value) {
		BigDecimal n = toNumber(value);
		return n == null ? 0L : n.longValue();
	}

	public static float toFloat(Object value) {
		BigDecimal n = toNumber(value);
		return n == null ? 0f : n.floatValue();
	}

	public static double toDouble(Object value) {
		BigDecimal n = toNumber(value);
		return n == null ? 0d : n.doubleValue();
	}

	public static BigDecimal toBigDecimal(Object value) {
		return toNumber(value);
	}

	/**
	 * "true", "y", "yes", "on" and "1" (any case) are true, as is any non-zero number.
	 */
	public static boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		String s = text(value);
		if (s == null) {
			return false;
		}
		return "true".equalsIgnoreCase(s) || "y".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s)
				|| "on".equalsIgnoreCase(s) || "1".equals(s);
	}

	/**
	 * A string gives its first character, a number the character with that code.
	 */
	public static char toChar(Object value) {
		if (value instanceof Character) {
			return ((Character) value).charValue();
		}
		if (value instanceof Number) {
			return (char) ((Number) value).intValue();
		}
		if (value == null || value.toString().length() == 0) {
			return '\0';
		}
		return value.toString().charAt(0);
	}

	/**
	 * Numbers are milliseconds; strings are read with the patterns of DATE_PATTERNS.
	 */
	public static Date toDate(Object value) {
		if (value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof Calendar) {
			return ((Calendar) value).getTime();
		}
		if (value instanceof Number) {
			return new Date(((Number) value).longValue());
		}
		String s = text(value);
		if (s == null) {
			return null;
		}
		for (String pattern : DATE_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			try {
				Date d = format.parse(s);
				if (format.format(d).length() == s.length()) {
					return d;
				}
			} catch (ParseException e) {
				// next pattern
			}
		}
		throw new IllegalArgumentException("Can not convert [" + s + "] to a date");
	}
}
