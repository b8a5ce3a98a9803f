/*
 * Builds one thread pool from a container's metadata in the constructor, and getExecutor always
 * returns that same pool. The pool is named by the container ID, and its sizes and
 * rejected-execution policy are normalized before it is built.
 */
package com.icbc.ctp.framework.container.impl;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.framework.container.IExecutorProvider;
import com.icbc.ctp.framework.container.ServiceContainerMetadata;
import com.icbc.ctp.infra.threadpool.CTPThreadPoolExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Builds a CTPThreadPoolExecutor from the work-threads of the container's metadata. A maximum
 * below the core size is raised to it; a rejected-policy class that can't be made falls back to
 * the abort policy.
 */
public class DefaultExecutorProvider implements IExecutorProvider {

	private static final Log logger = LogFactory.getLog(DefaultExecutorProvider.class);

	private final CTPThreadPoolExecutor executor;

	public DefaultExecutorProvider(ServiceContainerMetadata metadata) {
		// Sizes are clamped so that core is at least 1 and max is at least core: minSize 0 with
		// maxSize 0 gives core 1, max 1, and minSize 5 with maxSize 2 gives core 5, max 5. A
		// negative keep-alive becomes 0, and the queue size is passed unchanged.
		int core = Math.max(metadata.getMinSize(), 1);
		int max = Math.max(metadata.getMaxSize(), core);
		executor = new CTPThreadPoolExecutor(String.valueOf(metadata.getID()), core, max, Math.max(
				metadata.getKeepAliveTime(), 0), metadata.getQueueSize(), createRejectedHandler(metadata
				.getRejectedExecutionHandler()));
	}

	private static RejectedExecutionHandler createRejectedHandler(String className) {
		if (className == null || className.trim().length() == 0) {
			return new ThreadPoolExecutor.AbortPolicy();
		}
		try {
			// The class is loaded through the thread's context class loader when one is set, else
			// through this class's loader. Any failure, including a class of the wrong type, lands
			// in the catch.
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null) {
				loader = DefaultExecutorProvider.class.getClassLoader();
			}
			return (RejectedExecutionHandler) Class.forName(className.trim(), true, loader).newInstance();
		} catch (Exception e) {
			logger.warn("Rejected-policy '" + className + "' can't be made; the abort policy is used.", e);
			return new ThreadPoolExecutor.AbortPolicy();
		}
	}

	public Executor getExecutor() {
		return executor;
	}
}
