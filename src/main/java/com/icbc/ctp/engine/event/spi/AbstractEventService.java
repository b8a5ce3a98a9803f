/*
 * Adapts an event service definition to the service interface and turns each incoming request into
 * a call to the subclass hook. The identity getters read through the definition. The definition
 * comes from the constructor or from setDefinition, and it must be set before getId, getName or
 * getProcessFlowID are called. The error and reply callbacks do nothing here, so subclasses
 * override the ones they need.
 */
package com.icbc.ctp.engine.event.spi;

import com.icbc.ctp.engine.event.api.IEventService;
import com.icbc.ctp.engine.event.api.IEventServiceDefinition;
import com.icbc.ctp.framework.container.IServiceContext;
import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.framework.seda.message.MessageHandlingException;

/**
 * 服务信息抽象接口 实现。
 * 
 */
public abstract class AbstractEventService implements IEventService
{
	//服务定义。
	private IEventServiceDefinition serviceDefinition;
	
	public AbstractEventService()
	{
	}
	
	public AbstractEventService(IEventServiceDefinition serviceDefinition)
	{
		this.serviceDefinition = serviceDefinition;
	}

	public IEventServiceDefinition getDefinition()
	{
		return this.serviceDefinition;
	}

	public String getId()
	{
		return this.serviceDefinition.getId();
	}

	public String getName()
	{
		return this.serviceDefinition.getName();
	}

	public String getProcessFlowID()
	{
		return this.serviceDefinition.getFlowId();
	}

	/**
	 * This default does nothing, so an error message that reaches a service which does not
	 * override it is dropped.
	 */
	public void errorHandle(Message message, IServiceContext serviceContext)
	{
	}

	public void replyHandle(Message message, IServiceContext serviceContext)
	{
	}

	/**
	 * Only the message is passed on. Any Throwable from doRequestHandler reaches the caller as a
	 * MessageHandlingException.
	 */
	public void requestHandle(Message message, IServiceContext serviceContext)
	{
		try
		{
			doRequestHandler(message);
		} catch (Throwable t)
		{
			// The wrapper keeps both the original message and the cause. Its text appends
			// t.toString(), so the cause's class name and message both appear.
			throw new MessageHandlingException(message, "Event service request failed: " + t, t);
		}
	}
	
	/**
	 * 工作流请求处理。
	 *
	 */
	protected abstract void doRequestHandler(Object eventData) throws Throwable;

	public void setDefinition(IEventServiceDefinition definition)
	{
		this.serviceDefinition = definition;
	}
}
