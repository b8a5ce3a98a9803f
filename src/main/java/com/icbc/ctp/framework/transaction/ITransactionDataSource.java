package com.icbc.ctp.framework.transaction;

/**
 * Names the data sources (IoC module ids) global transactions are recorded in; the first is the
 * default.
 */
public interface ITransactionDataSource {

	String[] getDataSourceNames();
}
