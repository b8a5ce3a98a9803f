package com.icbc.ctp.framework.transaction.impl.datasource;

import com.icbc.ctp.framework.transaction.ITransactionDataSource;
import com.icbc.ctp.util.SrvLoaderUtil;

/**
 * Finds the ITransactionDataSource through SrvLoaderUtil (META-INF/services). Without one, a
 * source naming no data source is given, so callers keep their default.
 */
public class TransactionDataSourceHelper {

	private TransactionDataSourceHelper() {
	}

	public static ITransactionDataSource getTransactionDataSource() {
		ITransactionDataSource dataSource = new SrvLoaderUtil<ITransactionDataSource>()
				.load(ITransactionDataSource.class);
		if (dataSource == null) {
			dataSource = new ITransactionDataSource() {
				public String[] getDataSourceNames() {
					return new String[0];
				}
			};
		}
		return dataSource;
	}
}
