package com.icbc.cte.base.threadpool;

/**
 * A ThreadPoolMonitor that explicitly does not monitor at all.
 */
public class NullThreadPoolMonitor implements ThreadPoolMonitor {

	public void handleThrowable(Class clazz, Runnable runnable, Throwable t) {
		// Do nothing
	}
}
