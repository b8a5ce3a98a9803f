package com.icbc.ctp.jdbc.core;

import com.icbc.ctp.jdbc.exception.SQLAccessException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Work to run against an open JDBC connection; its result, which may be null, is passed back to
 * the caller.
 */
public interface ConnectionCallback<T>
{

    /**
     * Callback operating on the given JDBC connection.
     * 
     * @param conn the JDBC connection
     * @return a result object, or {@code null} if none
     * @throws SQLException if thrown by SQL methods
     * @throws SQLAccessException if the database access fails
     */
    T doInConnection(Connection conn) throws SQLException, SQLAccessException;
}
