/*
 * Contract for turning a JDBC ResultSet into one value of type T.
 */
package com.icbc.ctp.jdbc;

import com.icbc.ctp.jdbc.exception.ResultExtractException;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetExtractor<T> 
{
	public T extractData(ResultSet rs) throws SQLException,ResultExtractException;
}
