/*
 * Adapts DataSourceUtils to the IDataSourceUtils interface, so the push store's database code
 * obtains connections by module name and releases them under the same special-connection and
 * transaction rules.
 */
package com.icbc.ctp.jdbc;

import com.icbc.ctp.framework.push.store.db.IDataSourceUtils;

import java.sql.Connection;

public class DataSourceWrapper implements IDataSourceUtils {
    /**
     * @see com.icbc.ctp.framework.push.store.db.IDataSourceUtils#getConnection(java.lang.String)
     */
    @Override
    public Connection getConnection(String dbResourceName) throws Exception {
        return DataSourceUtils.getConnection(dbResourceName);
    }

    /**
     * @see com.icbc.ctp.framework.push.store.db.IDataSourceUtils#releaseConnection(java.sql.Connection, java.lang.Object)
     */
    @Override
    public void releaseConnection(Connection con, Object dataSource) {
        DataSourceUtils.releaseConnection(con, dataSource);
    }

}
