package com.icbc.ctp.engine.event.impl;

import com.icbc.ctp.engine.event.api.IEventService;
import com.icbc.ctp.engine.event.api.IEventServiceDefinition;

/**
 * 
 * 事件服务工厂类.
 * <br>
 * [功能说明]
 */
public class EventServiceFactory {

	/**
	 * 按照服务定义产生新的事件服务实例.
	 * @param eventServiceDefinition 服务定义
	 * @return 根据服务定义产生的服务实例
	 */
	public static IEventService createEventService(IEventServiceDefinition eventServiceDefinition) {
		// Every call builds a new DefaultEventServiceImpl. extClass is not consulted here.
		return new DefaultEventServiceImpl(eventServiceDefinition);
	}
}
