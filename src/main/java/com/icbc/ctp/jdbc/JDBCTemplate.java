package com.icbc.ctp.jdbc;

import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.jdbc.exception.ProcedureException;
import com.icbc.ctp.jdbc.exception.SQLAccessException;
import com.icbc.ctp.jdbc.reader.procedure.ProcedureDefinition;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Runs SQL and stored procedures on named data sources. Connections come from DataSourceUtils, so
 * an open operation transaction or a special connection is used when there is one; the template
 * commits after the work succeeds and rolls back when it fails (both are no-ops inside such a
 * transaction). IoC module "jdbcTemplate": properties dataSource (the default), dataSourcePool
 * (name to DataSource) and dbDefinitionManager.
 */
public class JDBCTemplate {

	private static Log log = LogFactory.getCtpLog();

	private DataSource dataSource;

	private Map<String, DataSource> dataSourcePool = new HashMap<String, DataSource>();

	private IDBAccessDefinitionManager dbDefinitionManager;

	/**
	 * Runs a stored procedure call on the data source of the callback's dbResource: the callback
	 * binds, executes and maps the results, then the work is committed.
	 * @return the callback's return code, as an Integer
	 */
	public Object execute(String callString, CallableStatementCallback action) throws TranFailException {
		String dsName = action.getDataSourceName();
		DataSource ds = getDataSource(dsName);
		Connection con = getConnection(ds, dsName);
		CallableStatement cs = null;
		try {
			cs = con.prepareCall(callString);
			int result = action.doInCallableStatement(cs, con);
			DataSourceUtils.commit(con, ds);
			return Integer.valueOf(result);
		} catch (SQLException e) {
			rollback(con, ds, "procedure [" + action.getProcedureId() + "] " + callString, e);
			throw new ProcedureException("persistence4ctp-0005", "JDBC execute procedure " + callString + " error",
					e, new Object[] { callString, e.getMessage() });
		} catch (TranFailException e) {
			throw rollback(con, ds, "procedure [" + action.getProcedureId() + "] " + callString, e);
		} catch (RuntimeException e) {
			throw rollback(con, ds, "procedure [" + action.getProcedureId() + "] " + callString, e);
		} finally {
			JdbcUtils.closeStatement(cs);
			DataSourceUtils.releaseConnection(con, ds);
		}
	}

	/**
	 * Runs a query on the default data source; args bind the "?" placeholders in order.
	 */
	public Object query(String sql, Object[] args, ResultSetExtractor<?> rse) throws TranFailException {
		DataSource ds = getDataSource();
		Connection con = getConnection(ds, null);
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = con.prepareStatement(sql);
			setValues(ps, args);
			rs = ps.executeQuery();
			Object result = rse.extractData(rs);
			DataSourceUtils.commit(con, ds);
			return result;
		} catch (SQLException e) {
			rollback(con, ds, sql, e);
			throw new SQLAccessException("persistence4ctp-0005", "execute sql [" + sql + "] error", e,
					new Object[] { sql, e.getMessage() });
		} catch (TranFailException e) {
			throw rollback(con, ds, sql, e);
		} catch (RuntimeException e) {
			throw rollback(con, ds, sql, e);
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(ps);
			DataSourceUtils.releaseConnection(con, ds);
		}
	}

	/**
	 * Runs an insert, update or delete on the default data source.
	 * @return the number of rows affected
	 */
	public int update(String sql, Object[] args) throws TranFailException {
		DataSource ds = getDataSource();
		Connection con = getConnection(ds, null);
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement(sql);
			setValues(ps, args);
			int rows = ps.executeUpdate();
			DataSourceUtils.commit(con, ds);
			return rows;
		} catch (SQLException e) {
			rollback(con, ds, sql, e);
			throw new SQLAccessException("persistence4ctp-0005", "execute sql [" + sql + "] error", e,
					new Object[] { sql, e.getMessage() });
		} catch (TranFailException e) {
			throw rollback(con, ds, sql, e);
		} catch (RuntimeException e) {
			throw rollback(con, ds, sql, e);
		} finally {
			JdbcUtils.closeStatement(ps);
			DataSourceUtils.releaseConnection(con, ds);
		}
	}

	private void setValues(PreparedStatement ps, Object[] args) throws SQLException {
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
		}
	}

	private Connection getConnection(DataSource ds, String dsName) throws ProcedureException {
		try {
			return DataSourceUtils.getConnection(ds);
		} catch (SQLException e) {
			throw new ProcedureException("persistence4ctp-0003", "can not get a connection from data source ["
					+ (dsName == null ? "default" : dsName) + "]", e, new Object[] { dsName, e.getMessage() });
		}
	}

	/**
	 * A failing rollback is logged, so the error that caused it is the one thrown.
	 * @return ex, for the caller to throw again
	 */
	private <T extends Exception> T rollback(Connection con, DataSource ds, String reason, T ex) {
		try {
			DataSourceUtils.rollback(con, ds, reason, ex);
		} catch (TranFailException e) {
			log.error("JDBCTemplate.rollback", "rollback failed: " + reason, e);
		}
		return ex;
	}

	/**
	 * The data source a procedure runs on: its dbResource; the default data source when it has
	 * none.
	 */
	public DataSource getDataSource(IContext context, ProcedureDefinition pd) {
		return getDataSource(pd == null ? null : pd.getDbResourceName());
	}

	/**
	 * The data source of the given name: an entry of the pool, else the IoC module of that name;
	 * null or "" gives the default data source, an unknown name gives null.
	 */
	public DataSource getDataSource(String name) {
		if (name == null || name.length() == 0) {
			return dataSource;
		}
		DataSource ds = dataSourcePool.get(name);
		if (ds == null) {
			try {
				ds = DataSourceUtils.getDataSource(name);
			} catch (TranFailException e) {
				log.error("JDBCTemplate.getDataSource", "data source [" + name + "] not found", e);
			}
		}
		return ds;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * The live map of named data sources.
	 */
	public Map<String, DataSource> getDataSourcePool() {
		return dataSourcePool;
	}

	public void setDataSourcePool(Map<String, DataSource> dataSourcePool) {
		this.dataSourcePool = dataSourcePool;
	}

	/**
	 * The configured definition manager, else the DBAccessDefinitionManager singleton.
	 */
	public IDBAccessDefinitionManager getDbDefinitionManager() {
		return dbDefinitionManager != null ? dbDefinitionManager : DBAccessDefinitionManager.getSinglton();
	}

	public void setDbDefinitionManager(IDBAccessDefinitionManager dbDefinitionManager) {
		this.dbDefinitionManager = dbDefinitionManager;
	}
}
