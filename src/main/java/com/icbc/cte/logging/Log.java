package com.icbc.cte.logging;

import com.icbc.cte.logging.level.Level;

/**
 * A named log. The levels take, in the forms that callers use, a plain message, a tag (the caller's
 * location, e.g. "->mx") with a message, either of them with a throwable, or a
 * {@link java.text.MessageFormat} pattern with its arguments. A message that is a Throwable is
 * written with its stack trace.
 */
public interface Log {

	String getName();

	boolean isTraceEnabled();

	boolean isDebugEnabled();

	boolean isInfoEnabled();

	boolean isWarnEnabled();

	boolean isErrorEnabled();

	boolean isLevelEnabled(Level level);

	/**
	 * Changes the threshold of the underlying logger, for every holder of a log of this name.
	 */
	void setLevel(Level level);

	void trace(String message, Throwable t);

	void debug(Object message);

	void debug(String tag, Object message);

	void debug(String tag, Object message, Throwable t);

	void debug(String pattern, Object[] args);

	void info(Object message);

	void info(String message, Throwable t);

	void info(String tag, Object message);

	void info(String tag, Object message, Throwable t);

	void warn(Object message);

	void warn(String message, Throwable t);

	void warn(String tag, Object message);

	void warn(String pattern, Object[] args);

	void error(Object message);

	void error(String message, Throwable t);

	void error(String tag, Object message);

	void error(String tag, Object message, Throwable t);

	void error(String pattern, Object[] args);

	void error(String pattern, Object[] args, Throwable t);
}
