/*
 * Generic service definition exposing id, name, module, service type, keyed string properties and
 * extension properties.
 */
package com.icbc.ctp.engine.event.api.core;

import com.icbc.ctp.utility.ExtProperty;

public interface IServiceDefinition {

	public String getId();
	
	public String getName();

	public String getModuleName();

	public IServiceType getServiceType();
	/** 根据key获取配置属性。
	 * @param key 键值。
	 * @return 配置属性值。
	 */
	public String getProperty(String key);
	/** 
	 *获取定义的扩展属性
	 */
	public ExtProperty getExtProperty();
}
