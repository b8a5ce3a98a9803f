package com.icbc.ctp.jdbc.core;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Wrapper for a parameter value to be bound to an SQL statement.
 */
public interface SqlValue {

	/**
	 * Sets a value as a parameter on the indicated prepared statement at the indicated index.
	 * 
	 * @param ps PreparedStatement
	 * @param paramIndex index
	 * @throws SQLException SQLException if a database access error occurs
	 */
	void setValue(PreparedStatement ps, int paramIndex) throws SQLException;
	
	/**
	 * Counterpart to setValue for releasing any resources the value holds.
	 */
	void cleanup();
}
