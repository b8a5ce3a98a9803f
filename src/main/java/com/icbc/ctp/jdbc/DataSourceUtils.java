/*
 * Hands out JDBC connections under three modes, checked in this order: the thread's special
 * connection, the operation transaction's connection from TransactionManager, or a new connection
 * from the given DataSource with auto-commit off. commit, rollback and releaseConnection act on
 * the connection only in the last mode and leave the other two to whoever owns them, and
 * TransactionLock can turn commit and rollback off entirely. Data sources are looked up by module
 * name in the IoC container.
 */
package com.icbc.ctp.jdbc;

import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.jdbc.exception.TransactionException;
import com.icbc.ctp.jdbc.transaction.TransactionManager;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * 数据源处理工具类。
 */
public class DataSourceUtils {
	
	private static Log log =LogFactory.getCtpLog();
	//特殊的连接，不做提交、回滚和关闭
	private static ThreadLocal<Connection> specialConnection = new ThreadLocal<Connection>();
	
	/**
	 * 获取特殊数据库连接
	 * @return 特殊的连接
	 */
	public static Connection getSpecialConnection(){
		return specialConnection.get();
	}
	
	/**
	 * 设置特殊数据库连接；使用完要记得清除
	 * @param connection 特殊的连接
	 */
	public static void setSpecialConnection(Connection connection){
		specialConnection.set(connection);
	}
	
	/**
	 * 根据给定数据库连接名称返回一个数据库连接。
	 * @param dbResourceName 数据库连接名称。
	 * @return 给定名称所对应的数据库连接。
	 * @throws TranFailException 非法的数据库连接名称。
	 */
	public static Connection getConnection(String dbResourceName) throws TranFailException{
	    DataSource ds=getDataSource(dbResourceName);
	    Connection conn = null;
	    try {
	    	// Looks up the module by name, then applies the same mode selection as
	    	// getConnection(Object).
	    	conn=getConnection(ds);
	    } catch(SQLException e) {
	        throw new TranFailException("DB Connection", "obtain data connection from data source [" + dbResourceName + "] failed！", e);
	    } 
	    return conn;
	}
	
	public static DataSource getDataSource(String dbResourceName) throws TranFailException {
        Object o = null;
        try {
            o = FileSystemXmlApplicationContext.get(dbResourceName);
        } catch(Exception e) {
            throw new TranFailException("DB Connection", "exception occurred when obtaining data source module [" + dbResourceName + "]", e);
        }
        DataSource ds = null;
        // instanceof is also false for null, so a module lookup returning null ends in the
        // not-a-data-source exception.
        if(o instanceof DataSource) {
            ds = (DataSource)o;
        } else {
            throw new TranFailException("the module [" + dbResourceName + "] is not a database source connection pool module");
        }
        return ds;
	}
	
	/**
	 * 根据给定数据库源，返回一个数据库连接。
	 * @param dataSource 指定的数据源。
	 * @return 根据数据库源所分配的一个数据库连接。
	 * @throws SQLException 数据库调用异常。
	 */
	public static Connection getConnection(Object dataSource) throws SQLException {
	        Connection conn = null;
			// A special connection wins over an operation transaction, and in both of those
			// branches the dataSource argument is ignored.
			if(null!=specialConnection.get()){
				//特殊的连接
				return specialConnection.get();
			} else if(TransactionManager.isUseOpTransaction()) {
				return TransactionManager.getCurrentConnection();
			} else {
				try{
					if (null==dataSource){
						throw new SQLException("The DataSouece is null!");
					};
					conn = ((DataSource)dataSource).getConnection();
					// Auto-commit is off, so work on this connection persists only after commit
					// here.
					conn.setAutoCommit(false);
					return conn;
				} catch(SQLException e) {
						throw e;
				}
			}
	}

	/**
	 * 判断特殊连接是否设置了
	 * @return true - 特殊连接存在; false - 特殊连接不存在
	 */
	public static boolean isUseSpecialConnection(){
		return null != getSpecialConnection();
	}
	
	/**
	 * 释放上下文对应的数据库连接。
	 * @param con 所要释放的连接。
	 * @param dataSource 所在的数据源。
	 */
	public static void releaseConnection(Connection con, Object dataSource) {
		// Closes only connections from the plain mode; special and transaction connections stay
		// open for their owners.
		if(TransactionManager.isUseOpTransaction() || isUseSpecialConnection()){ //有事务或特殊连接时不关闭
			return;
		} else{
			JdbcUtils.closeConnection(con);
		}
	}
	
	/**
	 * 提交当前事务。
	 * @param con 所要提交的连接。
	 * @param dataSource 所在的数据源。
	 * @throws TransactionException 事务处理异常。
	 */
	public static void commit(Connection con, Object dataSource) throws TransactionException {
		// When transactions are disabled this returns before any mode check, so even a plain
		// connection is not committed.
		if(!TransactionLock.transactionEnable()){
			return;
		}
		if(TransactionManager.isUseOpTransaction() || isUseSpecialConnection()){ //有事务或特殊连接时不提交
			return;
		} else {
			try {
				con.commit();
			} catch(SQLException e) {
				throw new TransactionException("persistence4ctp-0010", "exception occurred when commiting the procedure after executing！", e, new Object[] {e.getMessage()});
			}
		}
	}
	
	/**
	 * 回滚当前事务。
	 * @param con 所要回滚的连接。
	 * @param dataSource 所在的数据源。
	 * @param reason 回滚的原因。
	 * @param ex 回滚的异常
	 * @throws TransactionException 事务处理异常。
	 */
	public static void rollback(Connection con, Object dataSource, String reason, Exception ex) throws TransactionException {
		if(!TransactionLock.transactionEnable()){
			return;
		}
		// Inside an operation transaction the rollback is only recorded with its reason for
		// TransactionManager; with a special connection it is logged but not rolled back.
		if(TransactionManager.isUseOpTransaction()) {
			TransactionManager.setRollBack(reason, ex);
		} else {
			log.error("DataSourceUtils.rollback", "because:"+reason,ex); //日志记录下回滚的原因
			if(isUseSpecialConnection()){
				return;
			} else {
				try {
					con.rollback();
				} catch(SQLException e) {
					throw new TransactionException("persistence4ctp-0010", "exception occurred when rollbacking the procedure after executing！ because:"+reason, e, new Object[] {e.getMessage()});
				}
			}
		}
	}
}
