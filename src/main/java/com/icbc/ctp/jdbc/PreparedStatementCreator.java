/*
 * Contract for building a prepared statement from a supplied JDBC connection.
 */
package com.icbc.ctp.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface PreparedStatementCreator {
	public PreparedStatement  createPreparedStatement(Connection conn) throws SQLException;
}
