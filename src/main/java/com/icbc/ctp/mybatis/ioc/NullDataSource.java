/*
 * Implements DataSource while refusing every connection request: both overloads throw
 * SQLException. The log writer and login timeout are only stored and returned, and unwrap yields
 * nothing but this object itself.
 */
package com.icbc.ctp.mybatis.ioc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Data source of the MyBatis environment. Every session is opened on a connection taken from
 * DataSourceUtils, so this one hands out none: asking it for a connection is an error.
 */
public class NullDataSource implements DataSource {

	private PrintWriter logWriter;

	private int loginTimeout;

	public Connection getConnection() throws SQLException {
		throw new SQLException("NullDataSource has no connections: open the MyBatis session with a connection from DataSourceUtils");
	}

	/**
	 * The credentials are ignored; the call ends in the same SQLException as the no-argument form.
	 */
	public Connection getConnection(String username, String password) throws SQLException {
		return getConnection();
	}

	public PrintWriter getLogWriter() throws SQLException {
		return logWriter;
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		this.logWriter = out;
	}

	public void setLoginTimeout(int seconds) throws SQLException {
		this.loginTimeout = seconds;
	}

	public int getLoginTimeout() throws SQLException {
		return loginTimeout;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("NullDataSource does not use java.util.logging");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// unwrap succeeds only for a type this class is, such as DataSource or NullDataSource, and
		// then returns this same object.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("NullDataSource is not a wrapper for " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
