/*
 * Runs a fixed number of worker threads that drain the event queue held by MonitorLogger and hand
 * each item to the task chosen by WorkingTaskFactory. start creates size HandleThread workers,
 * each polling the queue in a loop until its running flag is cleared. stop clears those flags,
 * wakes any thread waiting on the queue's monitor, then drains the remaining items on the calling
 * thread before marking the pool stopped. The queue field is shared: workers overwrite it on each
 * iteration and stop reads it, so stop only drains if some worker has fetched a queue.
 */
package com.icbc.ctp.mx.event;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.logging.impl.MonitorLogger;
import com.icbc.ctp.util.EventQueue;

import java.util.List;
import java.util.Vector;

/**
 * 事件队列消费者 <br />
 * 消费者作为线程的运行体系，内部的Runnable实现了消费行为。
 */
public class DefaultThreadPool implements IWorkThreadPool {
	/**
	 * 日志
	 */
	private static Log ctpLog = LogFactory.getCtpMxLog();

	/**
	 * 工作任务工厂
	 */
	IWorkingTaskFactory factory = WorkingTaskFactory.getInstance();

	/**
	 * 工作线程池大小
	 */
	private int size = 1;
 
	/**
	 * 作为线程的存储容器
	 */
	private List<HandleThread> threadList;

	/**
	 * 是否运行标记
	 */
	private boolean isRunning;

	/**
	 * 线程池名称
	 */
	private String poolName = "工作线程池";
	
	/**
	 * Worker threads assign this from MonitorLogger on each loop iteration. It stays null until a
	 * worker has fetched a queue.
	 */
	EventQueue queue;

	/**
	 * 构造函数
	 * @param size 线程数
	 */
	public DefaultThreadPool(int size) {
		this.size = size;
		threadList = new Vector<HandleThread>();
	}

	/**
	 * 功能：启动线程池
	 */
	@Override
	public void start() {
		
		if (this.isRunning()) {
			return;
		}

		if (threadList == null || size <= 0) {
			ctpLog
					.error("->mx","DefaultThreadPool thread pool has not been initialized or it's size is less than 0");
			return;
		}
		for (int i = 0; i < this.size; i++) {
			HandleThread thread = new HandleThread();
			// With size 2 the workers get ids 工作线程池-0 and 工作线程池-1, giving thread names such as
			// ThreadPool Thread[工作线程池-0].
			thread.setId(this.poolName + "-" + i);
			threadList.add(thread);
			thread.startUp();
		}
		isRunning = true;
		ctpLog.info("->mx","Succeeded to initialize DefaultThreadPool thread pool!");
	}

	/**
	 * 停止线程池
	 */
	@Override
	public void stop() {
		if (!this.isRunning()) {
			return;
		}
		// Iterating up to size stays consistent with the list because setSize is ignored while the
		// pool is running.
		for (int i = 0; i < this.size; i++) {
			HandleThread ht = threadList.get(i);
			ht.shutDown();
		}
		threadList.clear();
		if (queue != null) {
			synchronized (queue) {
				queue.notifyAll();
			}
		}
		// 处理队列中剩余的事件
		Object attachment = null;
		IWorkingTask task = null;
		// Items are processed synchronously here, and any exception from a task is discarded so
		// draining continues.
		while (queue != null && 0 < queue.size()) {
			attachment = queue.remove(100L);
			if (attachment != null) {
				try {
					task = factory.getWorkingTask(attachment);
					if (task != null) {
						task.doTask(attachment);
					}
				} catch (Exception e) {

				}
			}
		}
		isRunning = false;
	}
	
	@Override
	public void setSize(int size) {
		if (!this.isRunning()) {
			this.size = size;
		}
	}

	/**
	 * 线程池中线程消费队列中消息
	 *
	 */
	class HandleThread implements Runnable {
		/**
		 * 线程是否运行
		 */
		private volatile boolean running;
		
		/**
		 * 线程ID
		 */
		private String id = "";
		
		void setId(String id) {
			this.id = id;
		}

		/**
		 * 线程启动
		 */
		public void startUp() {
			running = true;
			Thread t = new Thread(this);
			t.setName("ThreadPool Thread[" + id + "]");
			t.start();
		}

		@Override
		public void run() {
			// A RuntimeException only ends the current iteration. The loop exits once shutDown
			// sets running to false and the current item has finished.
			while (running) {
				try { 
					
					queue = MonitorLogger.getLogQueue();
					
					IWorkingTask task = null;
					Object attachment = null;
					// 具体消费逻辑
					if(queue!=null){
						attachment = queue.remove(100L);
					}					
					if (attachment != null) {
						task = factory.getWorkingTask(attachment);
					}
					if (task != null) {
						task.doTask(attachment);
					}
				} catch (RuntimeException e) {
					// 线程不因运行时异常退出，只记录日志
					ctpLog.error("->mx","DefaultThreadPool:" + e.toString());
				}
			}
		}

		/**
		 * 关闭线程
		 */
		public void shutDown() {
			// 发送关闭通知
			running = false;
		}
	}

	@Override
	public boolean isRunning() {
		return isRunning;
	}
}
