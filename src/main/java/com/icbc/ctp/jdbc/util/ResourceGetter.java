/*
 * Supplies a JDBC connection for a named resource through DataSourceUtils; a TranFailException
 * propagates to the caller.
 */
package com.icbc.ctp.jdbc.util;

import com.icbc.cte.base.IResourceGetter;
import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.jdbc.DataSourceUtils;

import java.sql.Connection;

public class ResourceGetter implements IResourceGetter{
	public Connection getConnection(String resourceName) throws TranFailException{
		return DataSourceUtils.getConnection(resourceName);
	}
}
