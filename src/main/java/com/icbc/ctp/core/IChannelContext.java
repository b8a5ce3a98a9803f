/*
 * Context that also holds references to a session context and a flow context, each readable and
 * replaceable through a paired getter and setter.
 */
package com.icbc.ctp.core;

public abstract interface IChannelContext extends IContext {
	public abstract IContext getSessionContext();
	
	public abstract void setSessionContext(IContext sessionContext);
	
	public abstract IContext getFlowContext();
	
	public abstract void setFlowContext(IContext flowContext);
}
