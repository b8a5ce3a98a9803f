package com.icbc.cte.base.threadpool;

/**
 * A simple throwable handler interface for threadpools which allow the
 * plugging in of a monitoring/auditing implementation in case of unexpected
 * AND unhandled errors occuring in those threads.
 */
public interface ThreadPoolMonitor {

	/**
	 * This call should handle the throwable with the specified information.
	 * 
	 * @param clazz
	 *            the raw threadpool
	 * @param runnable
	 *            the runnable that was being processed
	 * @param t
	 *            the throwable thrown
	 */
	public void handleThrowable(Class clazz, Runnable runnable, Throwable t);
}
