/*
 * Holds one switch-control command received from F-AMC, applies it, and renders an XML reply.
 * execute runs doControl, which takes one of two paths. One updates a single transaction's ARM
 * action, in memory and through a stored procedure. The other sets the global monitor switch in
 * memory and in the database. Each step records failures in the shared status and msg fields, and
 * getControlResult writes these into the reply. appUserUpdate runs the global path with values
 * supplied by the caller instead of the parsed fields.
 */
package com.icbc.ctp.mx.agent;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.mc.AppMonitorSwitch;
import com.icbc.cte.mc.util.AppInfo;
import com.icbc.cte.mc.util.MonitorManager;
import com.icbc.ctp.arm.config.ArmConfigBean;
import com.icbc.ctp.arm.config.ArmConfigInfo;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

 /**
  * 该类为具体参数控制命令类，内部封装了参数控制命令的具体数据和执行方法 
  */

public class ControlCommand implements ICommand{
	private static Log ctpMxLog = LogFactory.getCtpMxLog();
	private String id;
	private String appsName;
	/**
	 * Sent as the ver attribute of the reply.
	 */
	private String interfaceversion = "1.0";//接口版本
	private String switchType;
	private String channelType;
	private String action;
	/**
	 * A later failure overwrites an earlier one, and nothing resets these two fields, so the reply
	 * shows the last failure recorded on this instance.
	 */
	private String status = "0";//控制结果码 0-成功  1-系统异常  2-数据格式有异常
	private String msg = "success";//控制结果信息，和状态码对应
	private String tranCode = null;//交易

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppsName() {
		return appsName;
	}

	public void setAppsName(String appsName) {
		this.appsName = appsName;
	}


	public String getSwitchType() {
		return switchType;
	}

	public void setSwitchType(String switchType) {
		this.switchType = switchType;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}
	
	/**
	 * 获取控制方式
	 */
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
	
	/**
	 * 设置交易名称
	 */
	public void setTranCode(String tranCode) {
		this.tranCode = tranCode;
	}
	
	/**
	 * 参数控制命令的执行方法，首先进行命令的执行，然后生成相应的执行结果
	 */
	public String execute() {
		// Results travel only through status and msg, so the reply must be built after all updates
		// have run.
		doControl();
		return getControlResult();
	}
	
	private void doControl(){
		// Channel "5" with a non-empty tranCode updates one transaction; anything else, a missing
		// channelType included, updates the global switch.
		if ("5".equals(channelType) && tranCode!=null && !tranCode.equals("")){
			updateSignalArm();//单交易进行更新
		}else{
			update();
		}
	}

	private void updateSignalArm(){
		// Validation checks switchType, channelType and action, the same fields as the global
		// path, even though only tranCode and action are written here.
		if(!isValidteValue()){
			ctpMxLog.info("->mx", "The switch value is ："+ "switchType=" + switchType + " channelType=" + channelType + " action=" + action);
			return;
		}
		// The in-memory change stays in place even if the database call below fails; status 1 then
		// reports the failure.
		updateSignalArmSwitch();//仅更新自己内存中的值
		updateSignalArmDb(tranCode, action, "F-AMC");
	}
	
	private void updateSignalArmDb(String tranCode, String action, String modifyuser){
		// Procedure arguments in order: transaction code, this host's name and the action.
		String strProc = "{ call CTP_MX_PCKG_STAT.proc_update_arm_action(?,?,?) }";
		Connection conn = null;
		CallableStatement camt = null;
		try {
			conn = MonitorManager.getMxConnection();
			// With no connection, nothing is written and the reply reports status 1.
			if (conn == null) {
				ctpMxLog.info("->mx", "can't get connect");
				msg = "can't get connect";
				status = "1";
				return;
			}
			ctpMxLog.info("->mx", "F-AMC:proc_update_arm_action start");
			camt = conn.prepareCall(strProc);
			camt.setString(1, tranCode);
			camt.setString(2, AppInfo.getSysInfo("hostName"));
			camt.setString(3, action);
			camt.execute();
			// The call is committed explicitly, and on any exception it is rolled back with status
			// set to 1.
			conn.commit();
			ctpMxLog.info("->mx", "F-AMC:proc_update_arm_action success");
		} catch (Exception e){
			ctpMxLog.error("->mx", "F-AMC:proc_update_arm_action failed", e);
			msg = "update ";
			status = "1";
			if(conn != null){
				try {
					conn.rollback();
				} catch (SQLException e1) {
					ctpMxLog.info("->mx", "proc_update_arm_action rollback error", e1);					
				}
			}
		} finally{
			try {
				if (camt != null) {
					camt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// The connection goes back through releaseMxConnection whatever happened; after the
			// null-connection return there is nothing to release.
			if (conn != null) {
				MonitorManager.releaseMxConnection(conn);
			}
		}
	}
	

	/**
	 * 仅更新内存中对应交易的ARM配置
	 */
	private void updateSignalArmSwitch(){
		ArmConfigInfo armConfig = MonitorManager.getInstance().getArmConfig();
		
		// A transaction code missing from the ARM configuration leaves memory unchanged without
		// any message.
		if(armConfig.containsKey(tranCode)){
			ArmConfigBean bean = armConfig.getConfig(tranCode);
			// The stored action is trimmed, while updateSignalArmDb receives it untrimmed.
			bean.setAction(action.trim());//并没有修改数据库
		}
	}
	
	private void update(){		
		if(!isValidteValue()){
			ctpMxLog.info("->mx", "The switch value is ："+ "switchType=" + switchType + " channelType=" + channelType + " action=" + action);
			return;
		}
		
		// updateDb runs even when updateSwitch has failed and set status 1, so memory and the
		// database can differ.
		updateSwitch();
		
		updateDb();
	}
	
	/**
	 * 应用程序自定义更新
	 * @param modiUser
	 * @param switchType
	 * @param channelType
	 * @param action
	 */
	public void appUserUpdate(String modiUser,String switchType,String channelType,String action){
		// The arguments are validated instead of the parsed fields, but the outcome still goes
		// into this instance's status and msg.
		if(!isValidteValue(switchType, channelType, action)){
			ctpMxLog.info("->mx", "The switch value is ："+ "switchType=" + switchType + " channelType=" + channelType + " action=" + action);
			return;
		}
		
		updateSwitch(switchType,channelType,action);
		
		updateDb(switchType,channelType,action,modiUser);
	}
	

	/**
	 * 将控制参数内容进行验证
	 * @param switchType
	 * @param channelType
	 * @param action
	 * @return
	 */
	private boolean isValidteValue(String switchType,String channelType,String action){
		//验证系统开关标识是否合法
		if(!AppMonitorSwitch.isValidateSwitch(switchType)){
			// The fields are checked in the order switchType, channelType, action, and only the
			// first invalid one is reported. For example, a valid switchType with an unrecognised
			// channelType X sets status 2 and a message ending in X.
			msg = "Undefined switch instructions about switchType："+switchType;
			status = "2";
			return false;
		}
		//验证渠道开关标识是否合法
		if(!AppMonitorSwitch.isValidateChannel(channelType)){
			msg = "Undefined switch instructions about channelType："+channelType;
			status = "2";
			return false;
		}
		//验证开关标识是否合法
		if(!AppMonitorSwitch.isValidateAction(action)){
			msg = "Undefined switch instructions about action："+action;
			status = "2";
			return false;
		}
		return true;
	}
	
	private boolean isValidteValue(){
		// Validates the fields parsed from the command XML.
		return isValidteValue(switchType,channelType,action);
	}
	
	
	/**
	 * 更新系统的开关定义，更新系统当前的运行状态，这次更新在内存中
	 */
	private void updateSwitch(String switchType,String channelType,String action){
		try {
			MonitorManager.getInstance().setMonitorSwitchValue(switchType, channelType, action);
		} catch (Exception e) {
			// The exception is not rethrown, so callers go on to the database update with status
			// already 1.
			ctpMxLog.error("->mx", "Error occurred during the updated system's running"+e);
			msg = "monitorSwitch occurred errors during the updated system's running";
			status = "1";
		}
	}
	
	private void updateSwitch(){
		updateSwitch(switchType, channelType, action);
	}
	
	/**
	 * 更新数据库中的开关定义
	 * @param switchType
	 * @param channelType
	 * @param action
	 * @param modifyuser
	 */
	private void updateDb(String switchType,String channelType,String action,String modifyuser){
		// Procedure arguments in order: switchType, channelType, action, modifying user and this
		// host's name.
		String strProc = "{ call CTP_MX_PCKG_STAT.proc_update_monitor_flag(?,?,?,?,?) }";
		Connection conn = null;
		CallableStatement camt = null;
		try {
			conn = MonitorManager.getMxConnection();
			if (conn == null) {
				ctpMxLog.info("->mx", "cannot get database connection.");
				msg = "cannot get database connection.";
				status = "1";
				return;
			}
			ctpMxLog.info("->mx", modifyuser+"start to update database monitorSwitch:");

			camt = conn.prepareCall(strProc);
			camt.setString(1, switchType);
			camt.setString(2, channelType);
			camt.setString(3, action);
			camt.setString(4, modifyuser);
			camt.setString(5, AppInfo.getSysInfo("hostName"));
			camt.execute();
			conn.commit();
			ctpMxLog.info("->mx", modifyuser+":Succeeded to update database monitorSwitch.");
		} catch (Exception e){
			ctpMxLog.error("->mx", modifyuser+":Failed to update database monitorSwitch,and the database wasn’t updated");
			msg = "Error occurred during updating the database switch value.";
			status = "1";
			if(conn != null){
				try {
					conn.rollback();
				} catch (SQLException e1) {
					ctpMxLog.info("->mx,Error occurred during updating the database monitor switch rollback.", e1.toString());					
				}
			}
		} finally{
			try {
				if (camt != null) {
					camt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				MonitorManager.releaseMxConnection(conn);
			}
		}
	}
	
	private void updateDb(){
		// Commands received from the monitoring center are recorded with F-AMC as the modifying
		// user.
		updateDb(switchType,channelType,action,"F-AMC");
	}
	
	/**
	 * 封装参数控制命令的执行结果
	 * @return
	 */
	private String getControlResult(){
		// Values are appended verbatim, and a null field prints as null. tranCode is not echoed,
		// and the reply is always addressed to F-AMC with this application's name as sender.
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"GBK\" ?>");
		sb.append("<APPROOT type=\"BAMC_TURNONOFF\" ver=\"").append(interfaceversion).append("\"");
		sb.append(" from =\"").append(AppInfo.getSysInfo("appsName")).append("\"");
		sb.append(" to=\"").append("F-AMC").append("\"");
		sb.append(" mode=\"syn\">");
		sb.append("<PUBLIC>");
		sb.append("<ID>").append(id).append("</ID>");
		sb.append("<APPSNAME>").append(appsName).append("</APPSNAME>");
		sb.append("<SWITCHTYPE>").append(switchType).append("</SWITCHTYPE>");
		sb.append("<CHANNELTYPE>").append(channelType).append("</CHANNELTYPE>");
		sb.append("<ACTION>").append(action).append("</ACTION>");
		sb.append("</PUBLIC>");
		sb.append("<PRIVATE>");
		sb.append("<STATUS>").append(status).append("</STATUS>");
		sb.append("<MSG>").append(msg).append("</MSG>");
		sb.append("</PRIVATE>");
		sb.append("</APPROOT>"); 
		return sb.toString();
 	}


}
