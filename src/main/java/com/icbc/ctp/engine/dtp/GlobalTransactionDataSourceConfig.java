/*
 * Lazily created singleton holding the data source name used for global transaction storage; on
 * first use it takes the first name reported by the transaction data source helper, and keeps
 * "ORACLEJDBC" when none is reported.
 */
package com.icbc.ctp.engine.dtp;

import com.icbc.ctp.framework.transaction.ITransactionDataSource;
import com.icbc.ctp.framework.transaction.impl.datasource.TransactionDataSourceHelper;

/**
 * 全局事务数据源配置类
 * 该类是个单例类 
 * 需要查询数据源时请调用该类的getDataSourceStr方法进行获取
 * 需要使用其它数据源时，可使用如下代码对数据源进行设置
 * GlobalTransactionDataSourceConfig.getInstance().setDataSourceStr(new String("ddd"));
 */
public class GlobalTransactionDataSourceConfig {
	private static GlobalTransactionDataSourceConfig config;
	private String dataSourceStr = "ORACLEJDBC";
	private GlobalTransactionDataSourceConfig(){

	}
	/**
	 * Synchronized, so concurrent first calls create a single instance; the helper is asked only
	 * once, and later changes come only through setDataSourceStr.
	 */
	public static synchronized GlobalTransactionDataSourceConfig getInstance(){
		if(config == null){			
			config =  new GlobalTransactionDataSourceConfig();

			ITransactionDataSource transactionDataSource = TransactionDataSourceHelper.getTransactionDataSource();
			
			//默认取第一个数据源
			String[] aliasArray = transactionDataSource.getDataSourceNames();
			if( aliasArray!= null && aliasArray.length >= 1){
				config.setDataSourceStr(aliasArray[0]);
			}
		}
		return config;
	}
	public String getDataSourceStr() {
		return dataSourceStr;
	}
	public void setDataSourceStr(String dataSourceStr) {
		this.dataSourceStr = dataSourceStr;
	}
	
	
}
