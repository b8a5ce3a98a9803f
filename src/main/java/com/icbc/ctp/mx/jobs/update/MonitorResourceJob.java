/*
 * Quartz job that walks every monitor registered with MonitorManager and calls doGet on each to
 * collect its current resource values. The first exception from any monitor ends the loop, so
 * monitors later in the map's iteration order are skipped on that run. The error is logged at info
 * level and not rethrown.
 */
package com.icbc.ctp.mx.jobs.update;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.mc.IMonitor;
import com.icbc.cte.mc.util.MonitorManager;

import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * <pre>
 * Description: 资源监控任务 
 * </pre>
 * 
 */
public class MonitorResourceJob implements Job {
	
	// 文件日志记录对象
	private static Log ctpMxLog = LogFactory.getCtpMxLog();
	/**
	 * 执行定时任务
	 */
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		// 取得资源监控器对象
		Map<String, IMonitor> resources = MonitorManager.getInstance().getMonitors();
		try {
			// 从监控器列表中取得各个资源监控器,并执行资源监控操作
			for (Map.Entry<String, IMonitor> entrySet : resources.entrySet()) {
				IMonitor monitor = entrySet.getValue();
				monitor.doGet();
			}
		} catch (Exception e) {
			ctpMxLog.info("->mx", e);
		}
	}

}
