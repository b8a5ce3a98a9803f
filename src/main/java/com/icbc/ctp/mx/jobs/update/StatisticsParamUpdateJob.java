/*
 * Quartz job that reloads monitoring configuration and applies it. It loads fresh statistics
 * parameters and this host's monitor switches, then stores both in MonitorManager. Afterwards each
 * registered statistics task is compared with the new settings and restarted only when its
 * configured period differs from its running period. Tasks with no entry or no period in the new
 * settings keep running unchanged.
 */
package com.icbc.ctp.mx.jobs.update;

import com.icbc.cte.mc.util.MonitorConfigLoad;
import com.icbc.cte.mc.util.MonitorManager;
import com.icbc.ctp.statistics.IStatistics;
import com.icbc.ctp.statistics.StatisticsManager;
import com.icbc.ctp.statistics.StatisticsParam;

import java.util.List;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * <pre>
 *
 * Description: 统计参数更新Job
 * </pre>
 * 
 */
public class StatisticsParamUpdateJob implements Job{

	@Override
	public void execute(JobExecutionContext arg0) throws JobExecutionException {
	
		//从配置文件中加载新的配置参数
		MonitorConfigLoad configLoad = new MonitorConfigLoad();
		Map<String, StatisticsParam> staticsParams = configLoad.initStatisticsParams();
		
		//取出监控开关参数，重新配置
		Map<String, Map<String,String>> monitorSwitch = configLoad.getMonitorSwitch(MonitorManager.getInstance().getHostName());
		MonitorManager.getInstance().setMonitorSwitch(monitorSwitch);

		
		//把参数配置重新更到统计管理类中
		MonitorManager.getInstance().setStatisticsParams(staticsParams);
		
		//参数更新后，对于周期有更改的统计类重新启动
		List<IStatistics> statisticses = StatisticsManager.getInstance().getStatisticses();
		for(IStatistics statistics : statisticses){
			long newPeriod = 0;		
			// For example, a task running with period 60 is restarted when the new value is "120"
			// and left alone when it is "60"; a non-numeric period makes parseLong throw out of
			// execute, so remaining tasks are not checked.
			if(null != staticsParams.get(statistics.getName())
					&& null != staticsParams.get(statistics.getName()).getPeriod()){
				newPeriod = Long.parseLong(staticsParams.get(statistics.getName()).getPeriod());				
				if(newPeriod != statistics.getPeriod()){
					statistics.restart();
				}
			}
			
		}
		
		
	}

}
