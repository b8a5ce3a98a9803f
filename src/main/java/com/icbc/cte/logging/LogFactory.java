package com.icbc.cte.logging;

import com.icbc.cte.logging.impl.CtpLogger;
import com.icbc.cte.logging.impl.MonitorLogger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.LoggerFactory;

/**
 * Hands out the platform's logs. Each kind of log has its own logger name, which the logging
 * configuration (log4j.xml) refers to:
 * <ul>
 * <li>ctpLogger (and ctpLogger.&lt;class&gt; for a class's own ctp log), ctpMxLogger, debugLogger,
 * browserLogger, deprecatedLogger, fileLogger, mybatisLogger, oformatLogger, opLogger,
 * procedureLogger;</li>
 * <li>the class name for {@link #getLog(Class)}.</li>
 * </ul>
 * Logs are cached by name. A log keeps working when the logging configuration is reloaded and
 * after {@link #releaseAll()}, which only empties the cache.
 */
public final class LogFactory {

	private static final ConcurrentMap<String, Log> LOGS = new ConcurrentHashMap<String, Log>();

	private static final IMonitorLog MONITOR_LOG = new MonitorLogger();

	private LogFactory() {
	}

	public static Log getLog(Class<?> clazz) {
		return getLog(clazz.getName());
	}

	public static Log getCtpLog() {
		return getLog("ctpLogger");
	}

	public static Log getCtpLog(Class<?> clazz) {
		return getLog("ctpLogger." + clazz.getName());
	}

	public static Log getCtpMxLog() {
		return getLog("ctpMxLogger");
	}

	public static Log getDebugLog() {
		return getLog("debugLogger");
	}

	public static Log getBrowserLog() {
		return getLog("browserLogger");
	}

	public static Log getDeprecatedLog() {
		return getLog("deprecatedLogger");
	}

	public static Log getFileLog() {
		return getLog("fileLogger");
	}

	public static Log getMybatisLog() {
		return getLog("mybatisLogger");
	}

	public static Log getOformatLog() {
		return getLog("oformatLogger");
	}

	public static Log getOpLog() {
		return getLog("opLogger");
	}

	public static Log getProcedureLog() {
		return getLog("procedureLogger");
	}

	public static IMonitorLog getMonitorLog() {
		return MONITOR_LOG;
	}

	/**
	 * Forgets the cached logs; logs already handed out keep working.
	 */
	public static void releaseAll() {
		LOGS.clear();
	}

	private static Log getLog(String name) {
		Log log = LOGS.get(name);
		if (log == null) {
			log = new CtpLogger(LoggerFactory.getLogger(name));
			Log old = LOGS.putIfAbsent(name, log);
			if (old != null) {
				log = old;
			}
		}
		return log;
	}
}
