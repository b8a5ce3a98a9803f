/*
 * Callback contract that receives a prepared statement and returns a result of type T, possibly
 * failing on SQL, extraction or context evaluation.
 */
package com.icbc.ctp.jdbc;

import com.icbc.ctp.core.exception.ContextEvaluateException;
import com.icbc.ctp.jdbc.exception.ResultExtractException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * PreparedStatementCallback: implementations must provide doInPreparedStatement()
 */
public interface PreparedStatementCallback<T> 
{
	public T doInPreparedStatement(PreparedStatement ps) throws SQLException,ResultExtractException,ContextEvaluateException;
}
