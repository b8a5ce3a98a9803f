/*
 * Quartz job that packages the application information string and pushes it over TCP. On each run
 * the message is built first and logged at debug level. It is then sent through the
 * "SocketSendDataService" bean looked up in the XML context, but only when that bean exists. Any
 * failure during lookup or send is logged as an error and swallowed, so the scheduler never sees
 * an exception.
 */
package com.icbc.ctp.mx.jobs.update;

import com.icbc.cte.logging.IMonitorLog;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.mc.util.AppInfo;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.tc.services.TCPSendDataService;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * <pre>
 * Description: 发送服务器应用信息到 TCPSERVER
 * </pre>
 * 
 */
public class AppInfoNotifyTcpJob implements Job {
	// 监控日志初始化
	private static IMonitorLog monLog = LogFactory.getMonitorLog();
	
	//文件日志对象
    private static Log ctpMxLog = LogFactory.getCtpMxLog();
	
	@Override
	public void execute(JobExecutionContext arg0) throws JobExecutionException {
		//从AppInfo获取MX的包
		String mxAppInfo = AppInfo.packageMsg(AppInfo.AppInfoToString());
		
		// The debug check avoids logging the whole packaged message when debug output is off.
		if(ctpMxLog.isDebugEnabled()){
			ctpMxLog.debug("->mx", mxAppInfo);
		}
		
		try{
			// The bean is looked up on every run, so a service registered after startup is used on
			// the next trigger; an object of another type makes the cast throw, which the catch
			// logs.
			TCPSendDataService sender = (TCPSendDataService) FileSystemXmlApplicationContext.get("SocketSendDataService");
			
			//当SocketSendDataService不为空时，send
			if(null != sender){
				sender.send(mxAppInfo);
			}
		}catch(Exception e){ 
			ctpMxLog.error("->mx", e.toString());
		}
	}
	
	/**
	 * Replaces the static monitor log shared by every instance of this job; getMonLog returns that
	 * same shared reference.
	 */
	public static void setMonLog(IMonitorLog monLog) {
		AppInfoNotifyTcpJob.monLog = monLog;
	}

	public static IMonitorLog getMonLog() {
		return monLog;
	}

}
