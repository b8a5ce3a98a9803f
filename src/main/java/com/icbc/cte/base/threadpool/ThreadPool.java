package com.icbc.cte.base.threadpool;

/**
 * A simple thread pool interface so that implementations can be swapped around.
 */
public interface ThreadPool {

	/**
	 * Invoke the specified runnable later using a thread from the pool.
	 * 
	 * @param runnable
	 *            the task to run
	 */
	public void invokeLater(Runnable runnable);
	
	public void stop();
}
