/*
 * Quartz job that reports stored statistics and then resets the in-memory counters. First it calls
 * a stored procedure that returns peak values as a cursor and sends one stat packet per recognized
 * index type. Next it fetches per-operation average times and sends them all in a single packet.
 * After each read, a delete procedure removes the reported rows and the transaction is committed.
 * Finally TransactionMonitor is cleared and MonitorManager's resource peaks are reset; the two
 * report methods catch their own errors, so these resets run even when reporting fails.
 */
package com.icbc.ctp.mx.jobs.update;

import com.icbc.cte.logging.IMonitorLog;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.mc.checker.TransactionMonitor;
import com.icbc.cte.mc.util.MonitorManager;
import com.icbc.ctp.mx.assemble.event.Row;
import com.icbc.ctp.mx.assemble.event.StatPacket;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * <pre>
 * Description: 发送峰值统计结果信息的任务
 * </pre>
 * 
 */
public class StatReportJob implements Job {
	
	//文件日志对象
    private static Log ctpMxLog = LogFactory.getCtpMxLog();
    
    //监控日志初始化
    private static IMonitorLog monLog = LogFactory.getMonitorLog();
    
	/**
	 * 执行任务的方法
	 */
	@Override
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		//记录系统峰值信息
		logStatPeakValue();
		//记录系统交易平均时间
		logStatAvgTimeValue();
		//清空内存数据
		TransactionMonitor.getInstance().clear();
		//清空资源监控峰值信息
		MonitorManager.getInstance().resetResourceValue();
	}
	
	/**
	 * 峰值信息取出并发送
	 */
	private void logStatPeakValue(){
	    
		// The query procedure takes one OUT cursor parameter; the delete procedure takes no
		// arguments and runs in the same transaction after the read.
		Connection conn = null;
		CallableStatement camt = null;
		ResultSet rs = null;
		//设定调用proc的String
		String strQryProc = "{ call CTP_MX_PCKG_STAT.proc_qry_peak_value(?) }";
		String strDelProc = "{ call CTP_MX_PCKG_STAT.proc_del_peak_value }";
		
		//建立数据库连接
		try{
			conn = MonitorManager.getMxConnection();
			
			if(conn == null){
				ctpMxLog.info("->mx","无法获取数据库连接。");
				return;
			}
			
			//调用proc指令
			camt = conn.prepareCall(strQryProc);
			//out参数注册(-10为Oracle游标类型)
			camt.registerOutParameter(1,-10);
			
			//查询峰值
			camt.execute();
			
			// The OUT parameter is read back as a JDBC ResultSet; when the driver returns null, no
			// packet is sent and no delete runs, but commit still executes.
			rs = (ResultSet) camt.getObject(1);
			
			//判断查询结果是否为空
			if(rs!=null){
				String indextype =null;
		      	String peakvalue =null;		     
		      	while (rs.next()){
		      		//获取查询结果
		      		indextype = rs.getString("indextype").toString();
		      		// getLong yields 0 for SQL NULL, so a missing peak is reported as "0". Rows
		      		// whose indextype matches none of the three codes fall through every branch
		      		// and are not sent, but they are still removed by the delete that follows.
		      		peakvalue = (new Long(rs.getLong("peakvalue"))).toString();
		      		
		      		//发送消息
		      		if(StatInsertDbJob.ONLINEUSERAMOUNT.equals(indextype)){
		      			monLog.stat("StatReportJob",getUserAmountXmlPacket(indextype, peakvalue));
		      		}else if(StatInsertDbJob.INTERCURRENTOPAMOUNT.equals(indextype)){
		      			monLog.stat("StatReportJob",getIntercurrentOpAmountXmlPacket(indextype, peakvalue));
		      		}else if(StatInsertDbJob.HTTPAMOUT.equals(indextype)){
		      			monLog.stat("StatReportJob",getHttpAmountXmlPacket(indextype, peakvalue));
		      		}
		      	}
		      	// The query statement is closed before the variable is reused for the delete call;
		      	// finally then closes only the delete statement.
		      	camt.close();
				//清除数据库数据		
				camt = conn.prepareCall(strDelProc);
				// The rows are deleted only after every packet has been sent; if an exception
				// comes before commit, the rollback keeps them so they can be read again next run
				// when the connection does not auto-commit.
				camt.execute();			
				
				
			}
			
			//数据库提交
			conn.commit();
			
		}catch(Exception e){
			//记录发生错误的日志
			ctpMxLog.info("->mx查询峰值信息出错",e.toString());
			if(conn != null){
				try {
					conn.rollback();
				} catch (SQLException e1) {
					ctpMxLog.info("->mx查询峰值信息rollback出错",e1.toString());
				}
			}
			return;
		}finally{
			try {
				if (rs != null){
					rs.close();
				}
				if (camt != null){
					camt.close();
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
	
	
	/**
	 * 交易平均时间取出并发送
	 */
	private void logStatAvgTimeValue(){
	    
		Connection conn = null;
		CallableStatement camt = null;
		ResultSet rs = null;
		
		// Rows collect across the whole cursor and are sent as one packet; an empty cursor still
		// sends a packet with no rows.
		List<Row> rowSet = new ArrayList<Row>();		
		
		//设定调用proc的String
		String strQryProc = "{ call CTP_MX_PCKG_STAT.proc_qry_avgop_time(?) }";
		String strDelProc = "{ call CTP_MX_PCKG_STAT.proc_del_avgop_time }";
		
		
		//建立数据库连接
		try{
			conn = MonitorManager.getMxConnection();
			
			if(conn == null){
				ctpMxLog.info("->mx","无法获取数据库连接。");
				return;
			}
			
			//调用proc指令
			camt = conn.prepareCall(strQryProc);
			//out参数注册(-10为Oracle游标类型)
			camt.registerOutParameter(1,-10);
			
			//查询交易平均时间
			camt.execute();
			
			rs = (ResultSet) camt.getObject(1);
			
			//判断查询结果是否为空
			if(rs!=null){
				String opName =null;
				String avgTime =null;
				while (rs.next()){
		      		//获取查询结果
					opName = rs.getString("opName").toString();
		      		// For example, opName "opA" with avgtime 35 becomes a row named "opA" whose
		      		// info reads "opA交易的执行时间是:35ms".
		      		avgTime = (new Long(rs.getLong("avgtime"))).toString();		   

		      		getExecutTime(rowSet, opName, avgTime);
		      	}
		      	// As in the peak report, the query statement is closed before the variable is
		      	// reused for the delete call.
		      	camt.close();
				
		      	 //发送交易平均时间
				monLog.stat("StatReportJob",getOPTop10XmlPacket(rowSet));				
				//清除数据库数据		
				camt = conn.prepareCall(strDelProc);
				camt.execute();			
				
				
			}
			
			//数据库提交
			conn.commit();
			
		}catch(Exception e){
			//记录发生错误的日志
			ctpMxLog.info("->mx查询平均交易时间信息出错",e.toString());
			if(conn != null){
				try {
					conn.rollback();
				} catch (SQLException e1) {
					ctpMxLog.info("->mx查询平均交易时间信息rollback出错",e1.toString());
				}
			}
			return;
		}finally{
			try {
				if (rs != null){
					rs.close();
				}
				if (camt != null){
					camt.close();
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
	
	/**
	 * 拼接并发op峰值XmlPacket
	 */
	private String getIntercurrentOpAmountXmlPacket(String indextype,String pv){
		// Each of the three peak builders wraps one name and value row in a StatPacket tagged with
		// the given index type and returns its XML form.
		StatPacket p = new StatPacket();
        
		//set indextype值
		p.setIndexType(indextype);
		
		//生成rowSet
		List<Row> rowSet = new ArrayList<Row>();
		//生成row
		Row row = new Row();
		row.setName("并发交易峰值");
		row.setInfo(pv);
		//添加到row中
		rowSet.add(row);
		//添加到packet
		p.setRowSet(rowSet);
		
		//返回StatPacket
		return p.getStatXmlPacket();
	}
	 
	/**
	 *拼接HTTP峰值XmlPacket
	 */
	 private String getHttpAmountXmlPacket(String indextype,String pv){
		StatPacket p = new StatPacket();
        
		//set indextype值
		p.setIndexType(indextype);
		
		//生成rowSet
		List<Row> rowSet = new ArrayList<Row>();
		//生成row
		Row row = new Row();
		row.setName("HTTP连接峰值");
		row.setInfo(pv);
		//添加到row中
		rowSet.add(row);
		//添加到packet
		p.setRowSet(rowSet);
		
		//返回StatPacket
		return p.getStatXmlPacket();
	 }

	 /**
	 * 拼接用户峰值XmlPacket
	 */
	private String getUserAmountXmlPacket(String indextype,String pv) {
		StatPacket p = new StatPacket();
        
		//set indextype值
		p.setIndexType(indextype);
		
		//生成rowSet
		List<Row> rowSet = new ArrayList<Row>();
		//生成row
		Row row = new Row();
		row.setName("在线用户峰值");
		row.setInfo(pv);
		//添加到row中
		rowSet.add(row);
		//添加到packet
		p.setRowSet(rowSet);
		
		//返回StatPacket
		return p.getStatXmlPacket();
	}
	
	
	/**
	 * 拼接交易平均时间XmlPacket
	 */
	private String getOPTop10XmlPacket(List<Row> rowSet) {
		// Unlike the peak builders, the index type is fixed to the average-time code and the
		// caller's row list is passed in as is.
		StatPacket p = new StatPacket();        
		//set indextype值
		p.setIndexType(StatInsertDbJob.OPAVGTIME);
		//添加到packet
		p.setRowSet(rowSet);
		
		//返回StatPacket
		return p.getStatXmlPacket();
	}
	
	/**
	 *  交易执行时间
	 */
	private void getExecutTime(List<Row> rowSet,String opName, String avgTime) {
		//生成row
		Row row = new Row();
		row.setName(opName);
		// The info text repeats the operation name and appends the average with an "ms" suffix.
		row.setInfo(opName + "交易的执行时间是:"+ avgTime +"ms");
		//添加到row中
		rowSet.add(row);
	}
}
