package com.icbc.ctp.core.transaction;

import java.sql.Connection;

/**
 * 类ITransactionManager.java的注释
 * 事务管理器接口
 */
public interface ITransactionManager {
	
	//获取当前事务的连接
	public Connection getCurrentConnection() ;
	
	//立即回滚事务并记录异常信息
	public void rollBackImmed(String msg, Exception e);
	
	//事务嵌套深度
	public ThreadLocal<Integer> getCurrentDeep();
	//设置当前事务
	public void setCurrentTransaction(Object iTransactionObject);
	//获取当前事务
	public Object getCurrentTransaction();
}
