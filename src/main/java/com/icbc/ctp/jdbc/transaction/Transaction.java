package com.icbc.ctp.jdbc.transaction;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Transaction {

	private Date startTime;
	private Date endTime;
	private boolean isActive;
	private Connection conn;
	/**
	 * Once set, this flag is never cleared. The whole transaction rolls back at the end.
	 */
	private boolean isRollbackOnly = false; 
	private List<String> rollBackReason = new ArrayList<String>();
	private Exception rootEx;
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("事务在[").append(startTime)
		.append("]开始.")
		.append("在[")
		.append(endTime)
		.append("]结束");
		// Reasons are printed only for a rollback-only transaction, one line each, in the order
		// they were added.
		if(isRollbackOnly){
			for(String reason : rollBackReason){
				sb.append("事务回滚，原因是[")
				.append(reason)
				.append("]\n");
			}
		}
		return sb.toString();
	}
	
	/**
	 * 标识该事务为需要回滚状态
	 * @param reason
	 * @param e
	 */
	public void setRollbackOnly(String reason,Exception e){
		isRollbackOnly = true;
		// Keeps the first non-null exception. Later calls add reasons but never replace it.
		if(rootEx==null){
			rootEx = e;
		}
		rollBackReason.add(reason);
		
	}
	
	/**
	 * 查看该事务是否需要回滚
	 * @return
	 */
	public boolean isRollbackOnly(){
		return isRollbackOnly;
	}

	/**
	 * The constructor already marks the transaction active and stamps the start time, so
	 * beginTransaction is not needed after new.
	 */
	public Transaction() {
		super();
		startTime = new Date();
		isActive = true;
	}

	/**
	 * @return the conn
	 */
	public Connection getConn() {
		return conn;
	}

	/**
	 * @param conn the conn to set
	 */
	public void setConn(Connection conn) {
		this.conn = conn;
	}
	
	/**
	 * 初始化
	 */
	public void beginTransaction(){
		isActive = true;
		startTime = new Date();
	}
	
	/**
	 * 结束
	 */
	public void endTransaction(){
		// This only records the state. The connection is neither committed nor released here.
		isActive = false;
		endTime = new Date();
	}
	
	
	//getters and setters---------------------------------------------------------------
	/**
	 * 获取事务的状态
	 * @return the isActive
	 */
	public boolean isActive() {
		return isActive;
	}

	/**
	 * 设置事务的状态
	 * @param isActive the isActive to set
	 */
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	/**
	 * 获取事务的启动时间
	 * @return the startTime
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * 设置事务的启动时间
	 * @param startTime the startTime to set
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * 获得事务的结束时间
	 * @return the endTime
	 */
	public Date getEndTime() {
		return endTime;
	}

	/**
	 * 设置事务的结束时间
	 * @param endTime the endTime to set
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

    /**
     * 获取首个导致回滚的异常
     * @return
     */
	public Exception getRootEx() {
		return rootEx;
	}
	
	
	
	//getters and setters end-----------------------------------------------------------
	
	


	
}
