/*
 * Callback handed a JDBC Statement; returns a result or throws SQL, access or extraction errors.
 */
package com.icbc.ctp.jdbc.core;

import com.icbc.ctp.jdbc.exception.ResultExtractException;
import com.icbc.ctp.jdbc.exception.SQLAccessException;

import java.sql.SQLException;
import java.sql.Statement;

public interface StatementCallback<T> {

	T doInStatement(Statement stmt) throws SQLException, SQLAccessException,ResultExtractException;

}
