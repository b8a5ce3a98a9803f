/*
 * Carries a flow's composite, context, optional exception and current component name to flow
 * listeners. Both constructors set the chain name to the flow chain, so the broadcaster routes the
 * event there, and take the event type from the caller. The exception is added afterward through
 * setException, and source is never set here.
 */
package com.icbc.ctp.event.impl;

import com.icbc.ctp.core.IComposite;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.event.IEvent;
import com.icbc.ctp.event.IFlowEvent;

public class FlowEvent extends AbstractEvent implements IFlowEvent {

	private IComposite flow;

	/**
	 * getContext and getChannelContext both return this field, and either setter replaces it.
	 */
	private IContext channelContext;

	private Exception exception;
	
	private String componentName;

	@Override
	public String getCurrentComponentName() {
		return this.componentName;
	}

	/**
	 * This three-argument form leaves componentName null, so getCurrentComponentName returns null.
	 */
	public FlowEvent(String type, IComposite flow, IContext channelContext) {
		this.setEventChainName(IEvent.FLOW_EVENTCHAIN_NAME);
		this.setEventType(type);
		this.flow = flow;
		this.channelContext = channelContext;
	}
	
	public FlowEvent(String type, IComposite flow,
			IContext channelContext, String componentName) {
		this.setEventChainName(IEvent.FLOW_EVENTCHAIN_NAME);
		this.setEventType(type);
		this.flow = flow;
		this.channelContext = channelContext;
		this.componentName = componentName;
	}

	@Override
	public IContext getContext() {
		return channelContext;
	}

	public void setContext(IContext channelContext) {
		this.channelContext = channelContext;
	}

	public IContext getChannelContext() {
		return channelContext;
	}

	public void setChannelContext(IContext channelContext) {
		this.channelContext = channelContext;
	}

	public void setFlow(IComposite flow) {
		this.flow = flow;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	@Override
	public Exception getException() {
		return exception;
	}

	@Override
	public IComposite getFlow() {
		return flow;
	}

}
