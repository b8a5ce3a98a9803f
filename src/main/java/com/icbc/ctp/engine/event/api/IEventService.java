/*
 * Contract for an event service in the container: its id, name, the id of the flow it processes,
 * and a definition that can be replaced.
 */
package com.icbc.ctp.engine.event.api;

import com.icbc.ctp.framework.container.IService;

public interface IEventService extends IService{

	public String getId();
	public String getName();
	public String getProcessFlowID();
	
	public IEventServiceDefinition getDefinition();

	/** 设置服务定义。
	 * @param definition 服务定义。
	 */
	public void setDefinition(IEventServiceDefinition definition);
}
