/*
 * Static close helpers called from JDBCTemplate's finally blocks, which close the result set and
 * then the statement before the connection goes back through DataSourceUtils.
 */
package com.icbc.ctp.jdbc;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Quiet closing of JDBC resources: null is ignored and a failing close is only logged.
 */
public class JdbcUtils {

	private static Log log = LogFactory.getCtpLog();

	public static void closeConnection(Connection con) {
		if (con != null) {
			try {
				con.close();
			} catch (SQLException e) {
				log.error("JdbcUtils.closeConnection", "close connection failed", e);
			}
		}
	}

	public static void closeStatement(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				// Logged and swallowed, because a throw from a finally block would replace the
				// value or exception the template is already returning.
				log.error("JdbcUtils.closeStatement", "close statement failed", e);
			}
		}
	}

	public static void closeResultSet(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				log.error("JdbcUtils.closeResultSet", "close result set failed", e);
			}
		}
	}
}
