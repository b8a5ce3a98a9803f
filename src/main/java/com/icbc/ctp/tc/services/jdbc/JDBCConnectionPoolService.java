/*
 * Exposes the named data sources held by a JDBCTemplate through the JDBCConnectionPool interface.
 * Connections are taken from and returned to a data source that is looked up by resource name, via
 * DataSourceUtils. reset() closes every pooled data source and empties the pool, while terminate()
 * only logs. The template must be injected with setJdbcTemplate before any other method is called.
 */
package com.icbc.ctp.tc.services.jdbc;

import com.icbc.cte.base.CTEException;
import com.icbc.cte.base.Service;
import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.services.jdbc.JDBCConnectionPool;
import com.icbc.ctp.jdbc.DataSourceUtils;
import com.icbc.ctp.jdbc.JDBCTemplate;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

public class JDBCConnectionPoolService extends Service implements
		JDBCConnectionPool {

	private static Log ctpLog = LogFactory.getCtpLog();

	/**
	 * 持有数据源缓冲池的模板
	 */
	private JDBCTemplate jdbcTemplate;

	public void setJdbcTemplate(JDBCTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

    public JDBCConnectionPoolService() {}
    
    public JDBCConnectionPoolService(String arg1) throws IOException {
		super(arg1);
    }

	// 关闭并清空所有数据源
	@Override
	public void reset() {
		ctpLog.info("->gbc:JDBCConnectionPoolService",
				"JDBCConnectionPoolService.reset()");

		for (Map.Entry<String, DataSource> entry : jdbcTemplate.getDataSourcePool()
				.entrySet()) {
			try {
				// Assumes every pooled data source is a BasicDataSource; a failed cast or close is
				// logged and the loop moves on to the next entry.
				BasicDataSource ds = (BasicDataSource) jdbcTemplate
						.getDataSource(entry.getKey());
				ds.close();
			} catch (Exception ex) {
				ctpLog.error("->gbc:JDBCConnectionPoolService",
						"JDBCConnectionPoolService.reset() error!", ex);
			}
		}

		// Cleared only after all entries have been visited, so the map is not modified while it is
		// being iterated.
		jdbcTemplate.getDataSourcePool().clear();
	}

	/**
	 * @param resourceName 数据源名
	 * @return Connection 得到jdbc链接,取连接失败时返回null
	 * @throws TranFailException
	 */
	// getConnection(String resourceName) 方法将从jdbcTemplate 保留的数据库连接缓冲池中取得连接并返回
	@Override
	public Connection getConnection(String resourceName) throws TranFailException {

		Object ds = jdbcTemplate.getDataSource(resourceName);

		// On SQLException the stack trace is printed and null is returned, so callers must check
		// the result.
		try {
			return DataSourceUtils.getConnection(ds);// 从连接池中取出可用连接返回
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public void releaseConnection(String resourceName, Connection connection) { 
		try {
			// A null connection is skipped; failures while releasing are logged, not thrown.
			if (connection!=null)
				DataSourceUtils.releaseConnection(connection, jdbcTemplate.getDataSource(resourceName));
		} catch (Exception e) {
			ctpLog.error("->gbc:JDBCConnectionPoolService",
					"Failed to release connection!", e);
		}
	}



	/**
	 * @throws CTEException
	 */
	@Override
	public void terminate() throws CTEException {
		ctpLog.info("->gbc:JDBCConnectionPoolService",
				"JDBCConnectionPoolService terminated!");
	}
}
