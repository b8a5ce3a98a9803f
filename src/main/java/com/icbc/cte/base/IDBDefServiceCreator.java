package com.icbc.cte.base;

/**
 * database.xml配置的service的创建工厂
 */
public interface IDBDefServiceCreator
{
	/**
	 * @param serviceType
	 *            sql service的类型标志
	 */
	public Service createServie(String serviceType);
}
