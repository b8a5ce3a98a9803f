/*
 * Chooses the task that handles a LogBean from its log level. The level, as text, is looked up in
 * EventQueueThreadPoolService to get a class name. That class is created by reflection and cached,
 * so every level that maps to the same class shares one instance. Any failure gives null instead
 * of an exception.
 */
package com.icbc.ctp.mx.event;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogBean;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.tc.services.mx.EventQueueThreadPoolService;

import java.util.HashMap;
import java.util.Map;

/**
 * 工作工厂
 */
public class WorkingTaskFactory implements IWorkingTaskFactory {
	private static Log log = LogFactory.getCtpMxLog();

	private WorkingTaskFactory() {
	}

	/**
	 * Holds one task per class name; the same instance is returned on every later call, so a task
	 * must keep no state from one call to the next.
	 */
	private Map<String, IWorkingTask> classCache = new HashMap<String, IWorkingTask>();
	private static IWorkingTaskFactory taskFactory;

	/**
	 * 获得工作工厂
	 */
	public static IWorkingTaskFactory getInstance() {
		// Created on the first call to getInstance.
		if (null == taskFactory) {
			taskFactory = new WorkingTaskFactory();
		}
		return taskFactory;
	}

	/**
	 * 获得工作对象
	 */
	@Override
	public IWorkingTask getWorkingTask(Object o) {
		LogBean logBean = null;
		if (o instanceof LogBean) {
			logBean = (LogBean) o;
			IWorkingTask task = null;

			try {
				/*
				 * 程序中配置了日志级别后，由配置文件来设置不同级别日志的消息处理任务
				 */
				String level = String.valueOf(logBean.getLevel());
				String className = EventQueueThreadPoolService.getTaskName(level);
				// With no class configured for the level, task stays null and null is returned.
				if (null != className && className.length() > 0) {
					task = this.genTask(className);
				}
			} catch (Exception e) {
				// A class that cannot be found, cannot be created, or is not an IWorkingTask ends
				// up here and yields null.
				log.error("->mx", "WorkingTaskFactory:" + e.toString());
			}
			return task;
		}
		// Anything other than a LogBean, including null, gets no task.
		return null;
	}

	/**
	 * 获得任务对象
	 * 
	 * @param clazz
	 * @throws Exception
	 */
	private IWorkingTask genTask(String clazz) throws Exception {
		IWorkingTask result = null;
		if (classCache.containsKey(clazz)) {
			return classCache.get(clazz);
		}
		// Needs a public no-argument constructor; a failure throws before the cache is written, so
		// the next request tries again.
		result = (IWorkingTask) Class.forName(clazz).newInstance();
		classCache.put(clazz, result);
		return result;
	}

}
