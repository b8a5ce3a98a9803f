package com.icbc.cte.base.threadpool;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

/**
 * An implementation of a threadpool monitor that uses the CTP log to report
 * on any uncaught errors from threads in the pool.
 */
public class CommonsLoggingThreadPoolMonitor implements ThreadPoolMonitor {
	
	private static Log ctpLogger = LogFactory.getCtpLog();

	public void handleThrowable(Class clazz, Runnable runnable, Throwable throwable) {
		ctpLogger.error("->cte", "Caught: " + throwable + " in runnable " + runnable, throwable);
	}
}
