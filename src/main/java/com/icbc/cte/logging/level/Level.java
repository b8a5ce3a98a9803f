package com.icbc.cte.logging.level;

/**
 * Log levels, ordered by severity: ALL &lt; TRACE &lt; DEBUG &lt; INFO &lt; WARN &lt; ERROR &lt; FATAL &lt; OFF.
 * A message logged at OFF passes every logger threshold; a logger set to OFF writes only such
 * messages.
 */
public final class Level {

	public static final Level ALL = new Level("ALL", Integer.MIN_VALUE);

	public static final Level TRACE = new Level("TRACE", 5000);

	public static final Level DEBUG = new Level("DEBUG", 10000);

	public static final Level INFO = new Level("INFO", 20000);

	public static final Level WARN = new Level("WARN", 30000);

	public static final Level ERROR = new Level("ERROR", 40000);

	public static final Level FATAL = new Level("FATAL", 50000);

	public static final Level OFF = new Level("OFF", Integer.MAX_VALUE);

	private final String name;

	private final int value;

	private Level(String name, int value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * The severity, with the same values as the log4j levels of the same name.
	 */
	public int toInt() {
		return value;
	}

	@Override
	public String toString() {
		return name;
	}
}
