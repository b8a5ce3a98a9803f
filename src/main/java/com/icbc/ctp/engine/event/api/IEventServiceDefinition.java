/*
 * Configuration of an event service. It adds to the generic service definition a description, the
 * flow id, delivery limits and an optional extension class, whose instance getExtEventService
 * supplies.
 */
package com.icbc.ctp.engine.event.api;

import com.icbc.ctp.engine.event.api.core.IServiceDefinition;

import java.io.Serializable;

public interface IEventServiceDefinition extends IServiceDefinition, Serializable{
	/** 获取服务功能信息。
	 * @return 功能信息。
	 */
	public String getDescription(); 

	/**
	 * 获取自定义的扩展类
	 * 如果不需要实现扩展功能，则返回null
	 * @return
	 */
	public String getExtClass();
	
	/**
	 * 自定义的扩展类的实例
	 * @return
	 */
	public IEventService getExtEventService(); 
	
	public String getFlowId();
	
	public int getValidTime();
	
	public int getMaxRetryCount();
	
	public int getRetryInterval() ;
	
	public String getPolicyClass();

}
