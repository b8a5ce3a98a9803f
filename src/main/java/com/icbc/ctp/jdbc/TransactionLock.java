/*
 * Holds a per-thread flag that says whether transaction management is on; it defaults to on when
 * unset.
 */
package com.icbc.ctp.jdbc;

public class TransactionLock{
	
	private static ThreadLocal<Boolean> enable = new ThreadLocal<Boolean>();;
	/**
	 * 是否做事务管理
	 * @return 未设置时返回true
	 */
	public static boolean transactionEnable(){
		//默认事务管理为开启状态
		return enable.get() == null? true :enable.get();
	}
	
	public static void setTransactionEnable(boolean flag){
		enable.set(flag);
	}
}
