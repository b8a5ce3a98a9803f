/*
 * Builds system log lines from the calling thread's runtime data and writes them through an slf4j
 * logger. entry and exit write at INFO only when INFO is enabled, and exception writes at ERROR
 * only when ERROR is enabled. Each of them builds its line in format, which reads the innermost
 * flow and action from the per-thread stack of SystemRuntimeDataHelper. write then passes the line
 * on with the caller's location when the logger can take it.
 */
package com.icbc.ctp.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.spi.LocationAwareLogger;

/**
 * System log written through an slf4j logger at INFO (entry, exit) and ERROR (exception). Each line
 * reads
 * <code>[@@][@time][..][@reqID][..][@type][..][@event][entry|exit|exception][@flowID][..][@action][..]message[@IP][..][@userID][..][$$]</code>,
 * the flow and action being the innermost one running on this thread; an exception line also
 * carries its stack trace.
 */
public class SysLogger implements ISysLogger {

	/**
	 * This is passed as the caller boundary, so the location shown is the frame that called this
	 * class rather than write or entry.
	 */
	private static final String FQCN = SysLogger.class.getName();

	private final Logger logger;

	private final String type;

	public SysLogger(Logger logger, String type) {
		this.logger = logger;
		this.type = type;
	}

	public boolean isSysEnabled() {
		return logger.isInfoEnabled();
	}

	public void entry() {
		entry(null);
	}

	public void entry(String message) {
		if (logger.isInfoEnabled()) {
			write(LocationAwareLogger.INFO_INT, format("entry", message, null));
		}
	}

	public void exit() {
		exit(null);
	}

	public void exit(String message) {
		if (logger.isInfoEnabled()) {
			write(LocationAwareLogger.INFO_INT, format("exit", message, null));
		}
	}

	public void exception(String message, Throwable t) {
		if (logger.isErrorEnabled()) {
			write(LocationAwareLogger.ERROR_INT, format("exception", message, t));
		}
	}

	/**
	 * Writes with the caller's location (this class's frames skipped) when the logger supports it.
	 */
	private void write(int level, String line) {
		if (logger instanceof LocationAwareLogger) {
			((LocationAwareLogger) logger).log(null, FQCN, level, line, null, null);
		} else if (level == LocationAwareLogger.ERROR_INT) {
			logger.error(line);
		} else {
			logger.info(line);
		}
	}

	private String format(String event, String message, Throwable t) {
		SystemRuntimeDataHelper srdh = SystemRuntimeDataHelper.getCurInstance();
		String flowId = null;
		String action = null;
		// A null or empty stack leaves flowId and action null, and append writes them as the text
		// null.
		Stack<FlowActionBean> flowActions = srdh.getFlowActionInfo();
		if (flowActions != null && !flowActions.isEmpty()) {
			FlowActionBean current = flowActions.peek();
			flowId = current.getFlowId();
			action = current.getActionName();
		}
		StringBuilder sb = new StringBuilder("[@@]");
		sb.append("[@time][").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())).append("]");
		sb.append("[@reqID][").append(srdh.getTransactionId()).append("]");
		sb.append("[@type][").append(type).append("]");
		sb.append("[@event][").append(event).append("]");
		sb.append("[@flowID][").append(flowId).append("]");
		sb.append("[@action][").append(action).append("]");
		// The message sits unbracketed between the action and IP fields; a null message adds
		// nothing.
		if (message != null) {
			sb.append(message);
		}
		sb.append("[@IP][").append(srdh.getClientIp()).append("]");
		sb.append("[@userID][").append(srdh.getUserId()).append("]");
		if (t != null) {
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			// The stack trace is embedded in the line itself, so one entry spans several text
			// lines between [@exception][ and ].
			sb.append("[@exception][").append(sw).append("]");
		}
		sb.append("[$$]");
		return sb.toString();
	}
}
