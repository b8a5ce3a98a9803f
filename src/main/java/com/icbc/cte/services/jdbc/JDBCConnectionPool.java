/*
 * Contract for fetching a JDBC connection by resource name, handing it back after use, and
 * resetting the pool.
 */
package com.icbc.cte.services.jdbc;

import com.icbc.cte.base.TranFailException;

import java.sql.Connection;

public abstract interface JDBCConnectionPool
{
	public abstract Connection getConnection(String resourceName)
			throws TranFailException;

	public abstract void releaseConnection(String resourceName,
			Connection connection);

	public abstract void reset();
}
