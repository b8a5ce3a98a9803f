package com.icbc.cte.logging.impl;

import com.icbc.cte.logging.IMonitorLog;
import com.icbc.cte.logging.LogBean;
import com.icbc.ctp.logging.FlowActionBean;
import com.icbc.ctp.logging.SystemRuntimeDataHelper;
import com.icbc.ctp.util.EventQueue;

import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Queues each monitoring record as a {@link LogBean} on one queue shared by the whole application;
 * the monitoring thread pool takes them from {@link #getLogQueue()}. The level of each kind of record
 * selects its working task. When nobody consumes the queue, the oldest records are dropped beyond
 * {@link #MAX_QUEUED}.
 */
public class MonitorLogger implements IMonitorLog {

	public static final int APPINFO = 20005;

	public static final int USABILITY = 20010;

	public static final int STAT = 20015;

	public static final int RESOURCE = 20020;

	public static final int CAPABILITY = 20035;

	public static final int ERROR = 40000;

	public static final int MAX_QUEUED = 10000;

	private static final EventQueue LOG_QUEUE = new EventQueue(MAX_QUEUED);

	private static final Logger TRACE = LoggerFactory.getLogger("monitorLogger");

	public static EventQueue getLogQueue() {
		return LOG_QUEUE;
	}

	public void appInfo(String tag, String message) {
		queue(new LogBean(APPINFO, tag, null, message));
	}

	public void usability(String tag, String message) {
		queue(new LogBean(USABILITY, tag, null, message));
	}

	public void stat(String tag, String message) {
		queue(new LogBean(STAT, tag, null, message));
	}

	public void resource(String resourceCode, String message) {
		queue(new LogBean(RESOURCE, resourceCode, null, message));
	}

	public void capability(String tag, String message) {
		queue(new LogBean(CAPABILITY, tag, null, message));
	}

	/**
	 * The event of the operation running on this thread: the innermost entry of the runtime data
	 * when it is an operation's (OperationLogListener pushes it), else none.
	 */
	public void error(String eventCode, Object message) {
		Stack<FlowActionBean> running = SystemRuntimeDataHelper.getCurInstance().getFlowActionInfo();
		FlowActionBean current = running.isEmpty() ? null : running.peek();
		String opName = current == null || current.getFlowId() != null ? null : current.getActionName();
		queue(new LogBean(ERROR, eventCode, opName, message));
	}

	public void error(String eventCode, String opName, Object message) {
		queue(new LogBean(ERROR, eventCode, opName, message));
	}

	private void queue(LogBean bean) {
		LOG_QUEUE.add(bean);
		if (TRACE.isDebugEnabled()) {
			TRACE.debug("queued " + bean + (bean.getMessage() == null ? "" : " " + bean.getMessage()));
		}
	}
}
