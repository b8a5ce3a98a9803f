/*
 * Quartz job that, on each trigger, fetches the server's application information as XML and writes
 * it to the shared monitor log under the "->simple" tag.
 */
package com.icbc.ctp.mx.jobs.update;

import com.icbc.cte.logging.IMonitorLog;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.mc.util.AppInfo;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/** 
 * <pre>
 * Description: 定时发送服务器应用信息
 * </pre>
 * 
 */
public class AppInfoNotifyJob implements Job {
	// 监控日志初始化
	private static IMonitorLog monLog = LogFactory.getMonitorLog();
	
	
	@Override
	public void execute(JobExecutionContext arg0) throws JobExecutionException {
		monLog.appInfo("->simple",AppInfo.getXMLAppInfo());
	}
	
}
