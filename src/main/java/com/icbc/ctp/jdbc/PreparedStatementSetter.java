/*
 * Contract for binding parameter values onto a prepared statement, which may need context
 * evaluation.
 */
package com.icbc.ctp.jdbc;

import com.icbc.ctp.core.exception.ContextEvaluateException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface PreparedStatementSetter {
	public void setValues(PreparedStatement ps) throws SQLException,ContextEvaluateException;

}
