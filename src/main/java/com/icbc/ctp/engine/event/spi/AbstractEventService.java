package com.icbc.ctp.engine.event.spi;

import com.icbc.ctp.engine.event.api.IEventService;
import com.icbc.ctp.engine.event.api.IEventServiceDefinition;
import com.icbc.ctp.framework.container.IServiceContext;
import com.icbc.ctp.framework.seda.core.Message;

/**
 * 服务信息抽象接口 实现。
 * 
 */
public abstract class AbstractEventService implements IEventService
{
	//服务定义。
	private IEventServiceDefinition serviceDefinition;
	
	/**
	 * With this constructor the definition stays null until setDefinition is called; getId,
	 * getName and getProcessFlowID read it directly.
	 */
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
	 * Does nothing unless a subclass overrides it.
	 */
	public void errorHandle(Message message, IServiceContext serviceContext)
	{
	}

	public void replyHandle(Message message, IServiceContext serviceContext)
	{
	}

	/**
	 * Only the message is passed on. Any Throwable from doRequestHandler is printed here and not
	 * rethrown, so requestHandle itself never throws.
	 */
	public void requestHandle(Message message, IServiceContext serviceContext)
	{
		try
		{
			doRequestHandler(message);
		} catch (Throwable t)
		{
			t.printStackTrace();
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
