/*
 * Keeps one JDBC transaction per thread and counts nesting with a depth number, so nested
 * begin/end pairs share one connection and only the outermost end commits or rolls back.
 * startTransaction creates the Transaction and stores its connection at depth 0, and every call
 * raises the depth. endTransaction lowers it, and at zero it clears the thread's transaction,
 * commits or rolls back, and releases the connection. setRollBack marks the current transaction so
 * that the final end rolls back and throws, and rollBackImmed forces that end at once.
 */
package com.icbc.ctp.jdbc.transaction;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.jdbc.DataSourceUtils;
import com.icbc.ctp.jdbc.exception.CloseTransactionNotBeginException;
import com.icbc.ctp.jdbc.exception.TransactionException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

import javax.sql.DataSource;

/**
 * 负责界定事务
 *
 */
public class TransactionManager {

	/**
	 * Set when the depth goes from 0 to 1 and cleared when it returns to 0; isUseOpTransaction
	 * tests it for null.
	 */
	private static ThreadLocal<Transaction> currentTransaction = new ThreadLocal<Transaction>();
	private static Log procLog = LogFactory.getProcedureLog();
	
	/**
	 * Null and 0 both mean no open transaction. Example: begin, begin, end, end stores 1, 2, 1, 0,
	 * and only the last end commits.
	 */
	public static ThreadLocal<Integer> currentDeep = new ThreadLocal<Integer>();
	
	/**
	 * 根据数据源开始事务
	 * @param ds
	 * @throws TransactionException
	 */
	public static void startTransaction(DataSource ds) throws TransactionException{
		try {
			// A connection is fetched only for the outermost call, which stores it.
			Integer deep = currentDeep.get();
			Connection connection = (deep==null || deep==0) ? DataSourceUtils.getConnection(ds) : null;
			startTransaction(connection);
			
		} catch (SQLException e) {
			throw new TransactionException("persistence4ctp-0011","An error has happen in starting transaction.",new Object[]{e.getMessage()});
		}
	}
	
	/**
	 * 开始事务
	 * @param conn
	 * @throws TransactionException
	 */
	public static void startTransaction(Connection conn) throws TransactionException{
		//获取当前事务深度
		Integer deep = currentDeep.get();
		//如果是第一个事务
		if(deep==null || deep==0){
			// Turning null into 0 lets the shared ++deep below store 1.
			deep = 0;
			//开启一个新事务
			Transaction t = new Transaction();
			
			// Only this first call's connection is kept; a connection passed while the depth is
			// above 0 is ignored.
			t.setConn(conn);
			//设置开始时间
			t.setStartTime(new Date());
			currentTransaction.set(t);
		}else if(deep<0){
			// A negative depth is left in place, so every later start on this thread fails here
			// until setCurrentDeep resets it.
			throw new TransactionException("persistence4ctp-0011",
			"Transaction deep<0 when starting transaction",new Object[]{"Transaction deep<0 when starting transaction"});
		}
		//设置事务深度+1
		currentDeep.set(++deep);
		
		
	}
	
	
	/**
	 * 关闭事务
	 * @throws TransactionException
	 */
	public static void endTransaction() throws TransactionException{
		Integer deep = currentDeep.get();
		// Null means startTransaction never ran on this thread; a depth of 0 instead becomes -1
		// and fails below.
		if(deep==null){
			throw new CloseTransactionNotBeginException("persistence4ctp-0011",
			"Transaction deep is null when closing transaction ,reasion:transaction is not start.",new Object[]{"The transaction is not start"});
		}else{
			//当前事务深度-1
			deep--;
			// The lowered depth is stored before any commit or rollback, so it is already 0 even
			// if those throw.
			currentDeep.set(deep);
			if(deep==0){
				//获取当前事务
				Transaction t = currentTransaction.get();
				// With depth 0 but no Transaction, as after setCurrentTransaction(null), the end
				// is only logged.
				if(t==null){
					if(procLog.isErrorEnabled()){
						procLog.error("->Transaction", "Transaction is null ,can not end transaction.");
					}
					return;
				}
				t.setEndTime(new Date());
				// Clearing first means the thread has no current transaction even when commit or
				// rollback fails.
				currentTransaction.set(null);
				//置为失效状态
				t.setActive(false);
				
				// A rollback-only transaction always ends in an exception: after a successful
				// rollback it throws with toString() as its message and the first recorded cause,
				// if there is one.
				if(t.isRollbackOnly()){//如果该事务需要回滚
					//回滚事务
					try {
						t.getConn().rollback();
						if(t.getRootEx()!=null){
							throw new TransactionException("persistence4ctp-0011",t.toString(),t.getRootEx(),new Object[]{t.toString()});
						}else{
							throw new TransactionException("persistence4ctp-0011",t.toString(),new Object[]{t.toString()});
						}
					} catch (SQLException e) {
						// A failing rollback is reported in place of the rollback reasons.
						throw new TransactionException("persistence4ctp-0011","Fail to rollback Transaction.",e,new Object[]{e.getMessage()});
					}finally{
						//释放资源
						DataSourceUtils.releaseConnection(t.getConn(), null);
					}
				}else{//如果该事务无需回滚
					//提交
					try {
						t.getConn().commit();
						if(procLog.isErrorEnabled()){
							procLog.error("->Transaction", "Commit success!");
						}
					} catch (SQLException e) {
										
						throw new TransactionException("persistence4ctp-0011","Commit fail!",e,new Object[]{e.getMessage()});
					}finally{
						// The connection is released whether the commit succeeded or not.
						DataSourceUtils.releaseConnection(t.getConn(), null);
					}
				}
				
			}else if(deep<0){
				// Reached when endTransaction is called after the outermost end has already
				// brought the depth to 0.
				throw new TransactionException("persistence4ctp-0011","Transaction depp <0 when closing transaction.",new Object[]{"Transaction depp <0 when closing transaction."});
			}
		}
	}
	
	

	/**
	 * 是否启动了事务机
	 * @return 事务状态.
	 */
	public static boolean isUseOpTransaction() {
		return currentTransaction.get()!=null;
	}

	/**
	 * 返回当前事务
	 * @return
	 */
	public static Transaction getCurrentTransaction() {
		return currentTransaction.get();
	}
	
	/**
	 * 标识事务回滚
	 * @param reason
	 * @param e
	 */
	public static void setRollBack(String reason,Exception e){
		// Without a current transaction the flag is only logged, so a call outside begin/end has
		// no effect on later transactions.
		Transaction t = currentTransaction.get();
		if(t!=null){
			t.setRollbackOnly(reason, e);
		}else{
			if(procLog.isErrorEnabled()){
				procLog.error("->Transaction", "Transaction is null when setting rollback flag.");
			}
		}
		
	}
	
	/**
	 * 返回当前连接
	 * @return
	 */
	public static Connection getCurrentConnection(){
		Transaction t = currentTransaction.get();
		if(t!=null){
			return t.getConn();
		}else{
			if(procLog.isErrorEnabled()){
				procLog.error("->Transaction", "Transaction is null when getting connection.");
			}
			// Null is returned whenever no transaction is open on this thread.
			return null;
		}
	}
	
	/**
	 * 立即回滚当前事务
	 * @param reason
	 * @param ex
	 */
	public static void rollBackImmed(String reason, Exception ex) {

		if (procLog.isDebugEnabled()) {
			procLog.debug("->Transaction", reason);// 向过程日志里记录信息
		}
		if (isUseOpTransaction()) {
			
			// The ex argument is not passed on; the reason is recorded with a null exception, so
			// the thrown exception carries a cause only if an earlier setRollBack supplied one.
			setRollBack(reason,null);
			//结束事务，释放资源
			try {
				// Forcing the depth to 1 makes endTransaction reach 0 and roll back at once,
				// whatever the nesting; any outer end calls then start from depth 0 and fail at
				// the deep<0 check.
				currentDeep.set(1);
				endTransaction();				
			} catch (TransactionException e) {
				e.printStackTrace();
				if (procLog.isErrorEnabled()) {
					procLog.error("->Transaction", "Fail to close Transaction!"+e.getMessage());
				}
			}
		}
	}
	


	/**
	 * @return the currentDeep
	 */
	public static ThreadLocal<Integer> getCurrentDeep() {
		// Returns the shared ThreadLocal itself, so callers can read or set this thread's depth
		// directly.
		return currentDeep;
	}

	/**
	 * @param deep the currentDeep to set
	 */
	public static void setCurrentDeep(Integer deep) {
		
		// This setter and the one below each change one thread local without touching the other,
		// so any pairing of depth and transaction can be set.
		TransactionManager.currentDeep.set(deep);
	}

	/**
	 * @param transaction the currentTransaction to set
	 */
	public static void setCurrentTransaction(Transaction transaction) {
		
		TransactionManager.currentTransaction.set(transaction);
	}

	
}
