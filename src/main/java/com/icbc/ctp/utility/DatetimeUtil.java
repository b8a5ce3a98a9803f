package com.icbc.ctp.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time helpers.
 */
public final class DatetimeUtil {

	private DatetimeUtil() {
	}

	/**
	 * The time (milliseconds since 1970) in the given SimpleDateFormat pattern, in the default
	 * time zone.
	 */
	public static String getTimeAsString(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
