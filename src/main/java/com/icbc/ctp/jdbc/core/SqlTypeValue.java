package com.icbc.ctp.jdbc.core;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A value that binds itself to a PreparedStatement parameter; sqlType may be TYPE_UNKNOWN, the
 * minimum int, which no java.sql.Types constant uses.
 */
public interface SqlTypeValue {
	
	/**
	 * Constants that indicate an unknown (or unspecified) SQL type.
	 * @see java.sql.Types
	 */
	int TYPE_UNKNOWN = Integer.MIN_VALUE;
	
	/**
	 * Set the type value on the given PreparedStatement.
	 * @param ps the PreparedStatement to work on
	 * @param paramIndex the index of the parameter for which we need to set the value
	 * @param sqlType the SQL type of the parameter
	 * @param typeName the type name of the parameter (optional, only used for SQL NULL and SQL STRUCT values)
	 * @throws SQLException if a database access error occurs
	 */
	void setTypeValue(PreparedStatement ps, int paramIndex, int sqlType, String typeName)
			throws SQLException;
}
