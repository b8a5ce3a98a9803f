/*
 * Declares one lookup that turns a transaction name into a Service.
 */
package com.icbc.cte.base;

/**
 * 创建数据持久操作的SqlService
 */
public interface ISqlLoader {
	/**
	 * The contract sets no behaviour for unknown or null names.
	 */
	public Service loadSQL(String tranName);
}
