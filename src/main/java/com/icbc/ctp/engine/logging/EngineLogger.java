/*
 * Writes engine log entries as one tagged line per call. A static formatter builds the line,
 * taking the time, request ID, client IP and user ID from the current runtime data, and the server
 * IP and app name from the loaded properties. Calls with a throwable go to the backend at
 * Level.OFF with the stack trace and error code appended. Calls without one are written at INFO,
 * and only while FATAL is enabled. setEngineEnabled switches the underlying level between ALL and
 * OFF. The log methods cast the held Log to CtpLogger, so the factory must supply that type.
 */
package com.icbc.ctp.engine.logging;

import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.impl.CtpLogger;
import com.icbc.cte.logging.level.Level;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.ioc.util.PropertyConfigurer;
import com.icbc.ctp.logging.IEngineLogger;
import com.icbc.ctp.logging.SystemRuntimeDataHelper;
import com.icbc.ctp.utility.DatetimeUtil;
import com.icbc.ctp.utility.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

public class EngineLogger implements IEngineLogger {
	private String FQCN = EngineLogger.class.getName();

	private Log logger;

	private String type;

	protected EngineLogger(Log logger, String type) {
		this.logger = logger;
		this.type = type;
	}

	public String getLoggerName() {
		return logger.getName();
	}

	/**
	 * Engine logging counts as on whenever FATAL is enabled. A null logger, or any exception from
	 * the level check, reads as off, so callers never get a failure from this method.
	 */
	public boolean isEngineEnabled() {
		try {
			if (logger == null) {
				return false;
			}

			return logger.isLevelEnabled(Level.FATAL);
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Only sets ALL or OFF; nothing here restores a level that was configured elsewhere.
	 */
	public void setEngineEnabled(boolean enabled) {
		if (enabled) {
			this.setLevelEnabled(Level.ALL);
		} else {
			this.setLevelEnabled(Level.OFF);
		}
	}

	private void setLevelEnabled(Level level) {
		try {
			if (logger == null) {
				return;
			}

			logger.setLevel(level);
		} catch (Throwable t) {
			t.getStackTrace();

		}
	}

	public void log(String operateType, Throwable t) {
		this.log(operateType, "", t);
	}

	public void log(String operateType, String message) {
		this.log(operateType, message, null);
	}

	/**
	 * An entry with a throwable skips the enabled check and is always formatted and passed on. An
	 * entry without one is formatted only when isEngineEnabled is true. Both branches need logger
	 * to be a CtpLogger; any other type throws ClassCastException.
	 */
	public void log(String operateType, String message, Throwable t) {
		if (t != null) {
			((CtpLogger) logger)
					.log(Level.OFF, FQCN, getFormatEngineLoggerMessage(type,
							operateType, message, t), t);
		} else if (isEngineEnabled()) {
			((CtpLogger) logger).log(Level.INFO, FQCN,
					getFormatEngineLoggerMessage(type, operateType, message, t),
					t);
		}

	}

	private static String getFormatEngineLoggerMessage(String type,
			String operateType, String message, Throwable t) {
		StringBuffer msgBuffer = new StringBuffer();
		msgBuffer.append("[@@]");

		msgBuffer
				.append("[@time]")
				.append("[")
				.append(DatetimeUtil.getTimeAsString(
						System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"))
				.append("]");
		// 请求ID
		msgBuffer
				.append("[@reqID]")
				.append("[")
				.append(SystemRuntimeDataHelper.getCurInstance()
						.getTransactionId()).append("]");

		msgBuffer.append("[@type]").append("[").append(type).append("]");

		msgBuffer.append("[@operType]").append("[").append(operateType)
				.append("]");
		if (StringUtil.isNotNullAndBlank(message)) {
			msgBuffer.append(message);
		}

		String clientIp = SystemRuntimeDataHelper.getCurInstance().getClientIp();

		if (clientIp == null) {
			clientIp = "127.0.0.1";
		}
		msgBuffer.append("[@IP]").append("[").append(clientIp).append("]");
		
		String userId = SystemRuntimeDataHelper.getCurInstance().getUserId();

		if (userId == null) {
			userId = "guest";
		}
		msgBuffer.append("[@userID]").append("[").append(userId).append("]");

		if (t != null) {
			msgBuffer.append("[@exception]").append("[").append("<StackTrace>")
					.append(" {").append("\r\n");
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			msgBuffer.append(sw.toString());
			msgBuffer.append("  }").append(" </StackTrace>").append("]");

			// Only TranFailException and CTPRuntimeException supply a code; any other throwable
			// gives an empty [@errorcode][] tag.
			msgBuffer.append("[@errorcode]").append("[");
			String errorCode = "";
			if (t instanceof TranFailException) {
				errorCode = ((TranFailException) t).getErrorCode();
			} else if (t instanceof CTPRuntimeException) {
				errorCode = ((CTPRuntimeException) t).getErrorCode();
			}
			msgBuffer.append(errorCode).append("]");
		}
		// When no properties are loaded, or a key is missing, StringBuffer.append(null) writes the
		// literal text "null" into the serverIP or appName tag.
		Properties prop = PropertyConfigurer.getPros();
		String serverIp = null;
		String appName = null;
		if (prop != null) {
			serverIp = prop.getProperty("localIP");
			appName = prop.getProperty("appName");
		}
		msgBuffer.append("[@serverIP]").append("[").append(serverIp).append("]");
		msgBuffer.append("[@appName]").append("[").append(appName).append("]");
		msgBuffer.append("[$$]");
		return msgBuffer.toString();
	}
}
