/*
 * Implements the platform Log on top of an slf4j Logger. Each public level method checks its
 * enable flag, turns the message into text (plain, tag-prefixed or MessageFormat-formatted), and
 * passes it to the private write with this class's name as the caller boundary. The fixed-level
 * checks ask slf4j, while isLevelEnabled, setLevel and log go to the log4j logger of the same
 * name, with levels mapped by toLog4j. The only state is the wrapped logger, set once in the
 * constructor.
 */
package com.icbc.cte.logging.impl;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.level.Level;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.spi.LocationAwareLogger;

/**
 * Log written through an slf4j logger. The caller's class and line are kept in the output (the
 * wrapper's own frames are skipped). Level changes and level-qualified writes go to the reload4j
 * logger of the same name, which is the slf4j binding of this platform.
 */
public class CtpLogger implements Log {

	/**
	 * Passed as the fully qualified caller class, so a location-aware backend skips the frames of
	 * this class and reports the caller's class and line.
	 */
	private static final String FQCN = CtpLogger.class.getName();

	private final Logger logger;

	public CtpLogger(Logger logger) {
		this.logger = logger;
	}

	public String getName() {
		return logger.getName();
	}

	public boolean isTraceEnabled() {
		return logger.isTraceEnabled();
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	public boolean isWarnEnabled() {
		return logger.isWarnEnabled();
	}

	public boolean isErrorEnabled() {
		return logger.isErrorEnabled();
	}

	public boolean isLevelEnabled(Level level) {
		// Bypasses slf4j and asks the log4j logger of the same name, so any Level, including ALL,
		// FATAL and OFF, can be tested.
		return org.apache.log4j.Logger.getLogger(getName()).isEnabledFor(toLog4j(level));
	}

	public void setLevel(Level level) {
		// log4j keeps one logger per name, so this threshold change is seen by every CtpLogger
		// that wraps a logger with this name.
		org.apache.log4j.Logger.getLogger(getName()).setLevel(toLog4j(level));
	}

	/**
	 * Writes at the given level, naming fqcn as the logging class (its frames are skipped when the
	 * caller's location is printed). A message at OFF is written whatever the logger's level.
	 */
	public void log(Level level, String fqcn, String message, Throwable t) {
		org.apache.log4j.Logger.getLogger(getName()).log(fqcn, toLog4j(level), message, t);
	}

	public void trace(String message, Throwable t) {
		if (isTraceEnabled()) {
			// Every level method checks the threshold first, so String.valueOf, tagging and
			// MessageFormat run only when the message will be written.
			write(LocationAwareLogger.TRACE_INT, FQCN, message, t);
		}
	}

	public void debug(Object message) {
		if (isDebugEnabled()) {
			write(LocationAwareLogger.DEBUG_INT, FQCN, message);
		}
	}

	public void debug(String tag, Object message) {
		if (isDebugEnabled()) {
			writeTagged(LocationAwareLogger.DEBUG_INT, FQCN, tag, message);
		}
	}

	public void debug(String tag, Object message, Throwable t) {
		if (isDebugEnabled()) {
			write(LocationAwareLogger.DEBUG_INT, FQCN, tagged(tag, message), t);
		}
	}

	public void debug(String pattern, Object[] args) {
		if (isDebugEnabled()) {
			write(LocationAwareLogger.DEBUG_INT, FQCN, format(pattern, args), null);
		}
	}

	public void info(Object message) {
		if (isInfoEnabled()) {
			write(LocationAwareLogger.INFO_INT, FQCN, message);
		}
	}

	public void info(String message, Throwable t) {
		if (isInfoEnabled()) {
			write(LocationAwareLogger.INFO_INT, FQCN, message, t);
		}
	}

	public void info(String tag, Object message) {
		if (isInfoEnabled()) {
			writeTagged(LocationAwareLogger.INFO_INT, FQCN, tag, message);
		}
	}

	public void info(String tag, Object message, Throwable t) {
		if (isInfoEnabled()) {
			write(LocationAwareLogger.INFO_INT, FQCN, tagged(tag, message), t);
		}
	}

	public void warn(Object message) {
		if (isWarnEnabled()) {
			write(LocationAwareLogger.WARN_INT, FQCN, message);
		}
	}

	public void warn(String message, Throwable t) {
		if (isWarnEnabled()) {
			write(LocationAwareLogger.WARN_INT, FQCN, message, t);
		}
	}

	public void warn(String tag, Object message) {
		if (isWarnEnabled()) {
			writeTagged(LocationAwareLogger.WARN_INT, FQCN, tag, message);
		}
	}

	public void warn(String pattern, Object[] args) {
		if (isWarnEnabled()) {
			write(LocationAwareLogger.WARN_INT, FQCN, format(pattern, args), null);
		}
	}

	public void error(Object message) {
		if (isErrorEnabled()) {
			write(LocationAwareLogger.ERROR_INT, FQCN, message);
		}
	}

	public void error(String message, Throwable t) {
		if (isErrorEnabled()) {
			write(LocationAwareLogger.ERROR_INT, FQCN, message, t);
		}
	}

	public void error(String tag, Object message) {
		if (isErrorEnabled()) {
			writeTagged(LocationAwareLogger.ERROR_INT, FQCN, tag, message);
		}
	}

	public void error(String tag, Object message, Throwable t) {
		if (isErrorEnabled()) {
			write(LocationAwareLogger.ERROR_INT, FQCN, tagged(tag, message), t);
		}
	}

	public void error(String pattern, Object[] args) {
		if (isErrorEnabled()) {
			write(LocationAwareLogger.ERROR_INT, FQCN, format(pattern, args), null);
		}
	}

	public void error(String pattern, Object[] args, Throwable t) {
		if (isErrorEnabled()) {
			write(LocationAwareLogger.ERROR_INT, FQCN, format(pattern, args), t);
		}
	}

	private void write(int level, String fqcn, Object message) {
		// A Throwable given as the message is written as its toString text and also passed as the
		// throwable, so its stack trace is printed.
		if (message instanceof Throwable) {
			Throwable t = (Throwable) message;
			write(level, fqcn, t.toString(), t);
		} else {
			write(level, fqcn, String.valueOf(message), null);
		}
	}

	private void writeTagged(int level, String fqcn, String tag, Object message) {
		if (message instanceof Throwable) {
			// The Throwable is both concatenated into the text, as in "->mx java.io.IOException:
			// x", and attached for its stack trace.
			write(level, fqcn, tagged(tag, message), (Throwable) message);
		} else {
			write(level, fqcn, tagged(tag, message), null);
		}
	}

	private void write(int level, String fqcn, String message, Throwable t) {
		// No marker and no argument array are passed, so the text is logged exactly as built, and
		// fqcn keeps the caller's location.
		if (logger instanceof LocationAwareLogger) {
			((LocationAwareLogger) logger).log(null, fqcn, level, message, null, t);
			return;
		}
		// In this fallback fqcn is not used. Any level value other than the four listed, ERROR_INT
		// included, goes to error.
		switch (level) {
		case LocationAwareLogger.TRACE_INT:
			logger.trace(message, t);
			break;
		case LocationAwareLogger.DEBUG_INT:
			logger.debug(message, t);
			break;
		case LocationAwareLogger.INFO_INT:
			logger.info(message, t);
			break;
		case LocationAwareLogger.WARN_INT:
			logger.warn(message, t);
			break;
		default:
			logger.error(message, t);
		}
	}

	/**
	 * "tag message"; a null tag leaves the message alone.
	 */
	private static String tagged(String tag, Object message) {
		// With tag "->mx" and message "start" the text is "->mx start". A null message becomes
		// "->mx null".
		return tag == null ? String.valueOf(message) : tag + " " + message;
	}

	/**
	 * MessageFormat pattern ({0}, {1}, '' for a quote); a pattern that does not parse is written
	 * as given, followed by the arguments.
	 */
	private static String format(String pattern, Object[] args) {
		// Without arguments the pattern is returned unformatted, so quotes and braces in it stay
		// as written.
		if (pattern == null || args == null || args.length == 0) {
			return pattern;
		}
		try {
			return MessageFormat.format(pattern, args);
		} catch (IllegalArgumentException e) {
			// For example, pattern "{x}" with args {"a"} fails to parse and yields "{x} [a]",
			// while "{0} done" yields "a done".
			return pattern + " " + java.util.Arrays.toString(args);
		}
	}

	private static org.apache.log4j.Level toLog4j(Level level) {
		// Level values match log4j's; any value log4j does not know falls back to DEBUG.
		return org.apache.log4j.Level.toLevel(level.toInt(), org.apache.log4j.Level.DEBUG);
	}
}
