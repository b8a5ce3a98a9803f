package com.icbc.ctp.framework.push.store.db;

import java.sql.Connection;

/**
 * Connections by data source name for the push store, and their release.
 */
public interface IDataSourceUtils {

	Connection getConnection(String dbResourceName) throws Exception;

	void releaseConnection(Connection con, Object dataSource);
}
