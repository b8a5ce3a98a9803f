/*
 * Quartz job that, while collection switch "3" is open, stores this host's peak values and
 * per-transaction timing totals in the monitoring database. Three peaks are read from monitors and
 * each is passed to a stored procedure together with the host name and a four-character index type
 * code. Timing totals from StatOpAvgTimeMonitor are batch-inserted as rows. Each step catches its
 * own errors, so one failing step does not stop the later ones. The public codes are also used by
 * StatReportJob to tell the stored rows apart when it reads them back.
 */
package com.icbc.ctp.mx.jobs.update;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.mc.IMonitor;
import com.icbc.cte.mc.checker.StatOpAvgTimeBean;
import com.icbc.cte.mc.checker.StatOpAvgTimeMonitor;
import com.icbc.cte.mc.util.AppInfo;
import com.icbc.cte.mc.util.MonitorManager;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * <pre>
 * Description: 数据库记录统计峰值信息的任务
 * </pre>
 * 
 */
public class StatInsertDbJob implements Job{

	/**
	 * These codes are written as the indextype column and matched again in StatReportJob to choose
	 * the packet builder, so the two classes must keep the same values.
	 */
	public static final String ONLINEUSERAMOUNT = "0004";
	public static final String INTERCURRENTOPAMOUNT = "0005";
	public static final String HTTPAMOUT = "0008";
	
	//平均交易时间
	public static final String OPAVGTIME = "0006";
	
	//文件日志对象
    private static Log ctpMxLog = LogFactory.getCtpMxLog();
	/**
	 * 执行任务的方法
	 */
	@Override
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		//判断是否开启了采集:采集开关标识
		if (MonitorManager.getInstance().isCollectionSwitchOpen("3")) {
			//插入在线用户相关记录
			insertStatOnLineUserAmount();
			
			//插入并发交易数相关记录
			insertStatIntercurrentOpAmount();
			
			//插入HTTP连接相关记录
			insertStatHttpAmount();
			
			//插入平均交易时间
			insertStatAvgTime();
		}
	}

	/**
	 * 在线用户数峰值信息采集结果插入数据库
	 */
    private void insertStatOnLineUserAmount(){
    	
    	//峰值
    	long peakvalue = 0;
    	//取出峰值信息
    	try{
    		// The online-user and concurrent-op monitors are fetched as beans from the XML
    		// context, while the HTTP monitor comes from MonitorManager's map; a missing bean or a
    		// failed cast lands in the catch and skips only this peak.
    		IMonitor monitor = (IMonitor) FileSystemXmlApplicationContext.get("OnLineUserAmount");
        	peakvalue = monitor.getPeakValue();
        	
        	//调用proc插入峰值
        	insertStatPeak(ONLINEUSERAMOUNT,peakvalue);
    	}catch (Exception e){
    		//发生异常时，记录错误的日志
    		ctpMxLog.info("->mx读取在线用户峰值信息错误",e.toString());
    	}
	}
	
    /**
	 * 交易并发峰值信息采集结果插入数据库
	 */
    private void insertStatIntercurrentOpAmount(){
    	//峰值
    	long peakvalue =0;
    	//取出峰值信息
    	try{
    		IMonitor monitor = (IMonitor) FileSystemXmlApplicationContext.get("IntercurrentOpAmount");
        	peakvalue = monitor.getPeakValue();
        	
        	//调用proc插入峰值
        	insertStatPeak(INTERCURRENTOPAMOUNT,peakvalue);
    	}catch (Exception e){
    		//发生异常时，记录错误的日志
    		ctpMxLog.info("->mx读取并发op峰值信息错误",e.toString());
    	}
	}
    
    
    /**
	 * Http并发峰值信息采集结果插入数据库
	 */
    private void insertStatHttpAmount(){
    	//峰值
    	long peakvalue = 0;
    	//取出峰值信息
    	try{
    		// If no monitor is registered under "HttpAmount", get returns null and the next call
    		// throws, which the catch logs; no row is written for this code.
    		Map<String,IMonitor> monitors = MonitorManager.getInstance().getMonitors();
    		IMonitor monitor= monitors.get("HttpAmount");
        	peakvalue = monitor.getPeakValue();
        	
        	//调用proc插入峰值
        	insertStatPeak(HTTPAMOUT,peakvalue);
    	}catch (Exception e){
    		//发生异常时，记录错误的日志
    		ctpMxLog.info("->mx读取HTTP连接峰值信息错误",e.toString());
    	}
	}
    
    /**
	 * 采集结果调用proc插入数据库
	 */
    private void insertStatPeak(String indextype, long peakvalue) {
		
		// Both are declared outside the try so the finally block can close the statement and hand
		// the connection back even when the call fails.
		Connection conn = null;
		CallableStatement camt = null;
	
		//设定调用proc的String
		String strInsProc = "{ call CTP_MX_PCKG_STAT.proc_update_peak_value(?,?,?) }";		
		//建立数据库连接
		try{
			conn = MonitorManager.getMxConnection();
			
			// With no pooled connection the peak is dropped for this run and only an info line is
			// logged.
			if(conn == null){
				ctpMxLog.info("->mx","无法获取数据库连接。");
				return;
			}
			
			//调用proc指令
			camt = conn.prepareCall(strInsProc);			
			//参数赋值
			camt.setString(1,AppInfo.getSysInfo("hostName"));
			camt.setString(2,indextype);
			camt.setLong(3,peakvalue);
			
			//插入峰值
			camt.execute();
			
			//数据库提交
			conn.commit();
		}catch(Exception e){
			//记录发生错误的日志
			ctpMxLog.info("->mx数据库记录峰值信息出错",e.toString());
			// Undoes the partial work when the connection does not auto-commit; a failed rollback
			// is only logged, and the connection is still released in finally.
			if(conn != null){
				try {
					conn.rollback();
				} catch (SQLException e1) {
					ctpMxLog.info("->mx数据库记录峰值信息rollback出错",e1.toString());
				}
			}
			return;
		}finally{
			
			try {
				if (camt != null){
					camt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			// The connection goes back through MonitorManager on every path that obtained one,
			// including the early return, which runs this finally block too.
			if (conn != null){
				//退回连接
				MonitorManager.releaseMxConnection(conn);
			}
		}
		
		
	}

    /**
     * 交易平均时间信息采集结果插入数据库
     */
    private void insertStatAvgTime(){
    	// Reads the live accumulated map; a null map means nothing has been collected, and the
    	// method returns before taking a connection.
    	ConcurrentHashMap<String, StatOpAvgTimeBean> mTransAvgTime = StatOpAvgTimeMonitor.getInstance().getMTransAvgTime();
    	
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	if (mTransAvgTime ==null){
    		return;	
    	}
    	//insert 语句
		String insertStr = "insert into ctp_mx_stat_opavgtime_info(hostname,indextype,opname,opTime,opcount,statDate) values(?,?,?,?,?,sysdate)";
    	try {
    		conn = MonitorManager.getMxConnection();
			if(conn == null){
				ctpMxLog.info("->mx","无法获取数据库连接。");
				return;
			}
			stmt = conn.prepareStatement(insertStr);
			String hostname = AppInfo.getSysInfo("hostName");
			String opname=null;
			StatOpAvgTimeBean tBean =null;
			long opTime = 0;
			int opcount = 0;
			// One batch row per operation: for example, an entry for "opA" with a total of 1200 ms
			// over 4 calls adds a row (host, "0006", "opA", 1200, 4, sysdate).
			for(Map.Entry<String, StatOpAvgTimeBean> map:mTransAvgTime.entrySet()){
				opname=map.getKey();
				tBean = map.getValue();
				if (tBean !=null){
					opTime = tBean.getTotalExcuteTime();
					opcount = tBean.getCount();
				}

				stmt.setString(1, hostname);
				stmt.setString(2, OPAVGTIME);
				stmt.setString(3, opname);
				stmt.setLong(4, opTime);
				stmt.setInt(5, opcount);
				stmt.addBatch();
			}
			
			// The local statistics are cleared only after commit succeeds; on any failure the
			// catch skips the clear, so the totals stay in memory and are written again on the
			// next run.
			stmt.executeBatch();
			//数据库提交
			conn.commit();
			stmt.clearBatch();
			//清空本地数据统计
			StatOpAvgTimeMonitor.getInstance().clear();
		} catch (Exception e) {
			//记录发生错误的日志
			ctpMxLog.info("->mx数据库记录交易平均时间出错",e.toString());
			if(conn != null){
				try {
					conn.rollback();
				} catch (SQLException se) {
					se.printStackTrace();
				}
			}
			return;
		}finally{
			
			try {
				if (stmt != null){
					stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			if (conn != null){
				//退回连接
				MonitorManager.releaseMxConnection(conn);
			}
		}
    }
}
