/*
 * Quartz job that, while collection switch "2" is open, asks every registered usability checker
 * for its state and sends each result to the monitor log as an XML usability packet. Each packet
 * carries the module and submodule codes plus a status and message. A submodule code configured in
 * MonitorManager overrides the checker's own code. An exception from any checker ends the loop, so
 * later checkers get no packet on that run.
 */
package com.icbc.ctp.mx.jobs.update;

import com.icbc.cte.logging.IMonitorLog;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.mc.IUsabilityChecker;
import com.icbc.cte.mc.util.MonitorManager;
import com.icbc.ctp.mx.assemble.event.UsabilityPacket;

import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/** 
 * <pre>
 * Description:定时检查子模块可用性
 * </pre>
 * 
 */
public class SystemUsabilityCheckJob implements Job {

	//文件日志记录对象
	private static Log ctpMxLog = LogFactory.getCtpMxLog();

	//监控日志初始化
    private static IMonitorLog monLog = LogFactory.getMonitorLog();

	/**
	 * 执行MX检查助手的检查。
	 */
	@Override
	public void execute(JobExecutionContext arg0) throws JobExecutionException {
		// Declared outside the loop so the catch can name the checker that was being processed
		// when the error occurred.
		IUsabilityChecker checker = null;
        //判断是否采集
        if (MonitorManager.getInstance().isCollectionSwitchOpen("2")){
			Map<String, IUsabilityChecker>   checkers = MonitorManager.getInstance().getCheckers();
			// A null map means no checkers are configured; the job logs it and does no further
			// work.
			if (checkers ==null){
				ctpMxLog.info("->mx","The availability check is unset");
				return ;
			}
			try{
				for (Map.Entry<String, IUsabilityChecker> entrySet : checkers.entrySet()) {
					checker = entrySet.getValue();
					//获取packet并发送
					monLog.usability("SystemUsabilityCheckJob",getUsabilityPacket(checker));
				}
				
			}catch(Exception e){
				//记录可用性检查异常日志
				ctpMxLog.info("->mx"+checker, "Error occurred during availability check.");
			}
			
        }
	}

	/**
	 * 生成可用性检查XmlPacket
	 * @param checker
	 * @return
	 */
	private String getUsabilityPacket(IUsabilityChecker checker){
		//生成packet
		UsabilityPacket up = new UsabilityPacket();
		//设置moduleCode和subModuleCode
		up.setModuleCode(checker.getModuleCode());
		up.setSubModuleCode(checker.getSubModuleCode());
		
		//配置了子模块编号时，以其覆盖检查器的子模块编号
		String subModuleCode = MonitorManager.getInstance().getSubModuleCode();
		
		// Blank or whitespace-only configured codes are ignored, so the checker's own submodule
		// code is kept.
		if(null != subModuleCode 	&& !"".equals(subModuleCode.trim())){
			
			up.setSubModuleCode(subModuleCode);
			
		}
		
		//判断是否正常
		if (!checker.isNormal()){
        	//设置status和msg值
        	up.setStatus(checker.getStatus());
        	up.setMsg(checker.getMessage());
        } else{
        	// A healthy checker always reports status "0" with a fixed message, whatever getStatus
        	// would return.
        	up.setStatus("0");
        	up.setMsg("系统模块可用");
        }
			
		return up.getUsabilityXmlPacket();
		
	}
	
}
