package com.icbc.ctp.jdbc.core;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Result set helpers for the row-by-row extractors.
 */
public class RowMapperResultSetExtractor {

	/**
	 * Text that tells which result set is meant, for log lines: the current row, the column labels
	 * and the statement that produced it, e.g. "|row:1500|columns:ID,NAME|statement:select ...".
	 */
	public static String getInfo(ResultSet rs) throws SQLException {
		StringBuilder sb = new StringBuilder();
		sb.append("|row:").append(rs.getRow());
		ResultSetMetaData md = rs.getMetaData();
		sb.append("|columns:");
		for (int i = 1; i <= md.getColumnCount(); i++) {
			if (i > 1) {
				sb.append(",");
			}
			sb.append(md.getColumnLabel(i));
		}
		if (rs.getStatement() != null) {
			sb.append("|statement:").append(rs.getStatement());
		}
		return sb.toString();
	}
}
