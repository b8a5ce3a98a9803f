package com.icbc.cte.base;

import java.sql.Connection;

/**
 * Looks up a JDBC Connection by data source name, reporting failure as TranFailException.
 */
public interface IResourceGetter {
	/**
	 * 返回用于数据库访问的connection
	 */
	public Connection getConnection(String dataSourceName) throws TranFailException;
}
