package com.icbc.ctp.infra.threadpool;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The platform's worker pool: a ThreadPoolExecutor whose threads are named after the pool.
 */
public class CTPThreadPoolExecutor extends ThreadPoolExecutor {

	private final String name;

	/**
	 * @param name prefix of the thread names
	 * @param keepAliveSeconds time an idle thread above the core size is kept
	 * @param queueSize negative for an unbounded queue, 0 for direct hand-off, else the capacity
	 * @param handler policy for tasks the pool can't take
	 */
	public CTPThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveSeconds,
			int queueSize, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveSeconds, TimeUnit.SECONDS, createQueue(queueSize),
				new NamedThreadFactory(name), handler);
		this.name = name;
	}

	private static BlockingQueue<Runnable> createQueue(int queueSize) {
		if (queueSize < 0) {
			return new LinkedBlockingQueue<Runnable>();
		}
		if (queueSize == 0) {
			return new SynchronousQueue<Runnable>();
		}
		return new ArrayBlockingQueue<Runnable>(queueSize);
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return "CTPThreadPoolExecutor[" + name + ", pool=" + getPoolSize() + ", active=" + getActiveCount()
				+ ", queued=" + getQueue().size() + "]";
	}

	private static class NamedThreadFactory implements ThreadFactory {

		private final String prefix;

		private final AtomicInteger count = new AtomicInteger();

		NamedThreadFactory(String prefix) {
			this.prefix = prefix;
		}

		public Thread newThread(Runnable r) {
			return new Thread(r, prefix + "-" + count.incrementAndGet());
		}
	}
}
