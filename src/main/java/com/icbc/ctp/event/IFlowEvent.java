/*
 * Flow event data: the running composite, its context, any exception and the current component
 * name.
 */
package com.icbc.ctp.event;

import com.icbc.ctp.core.IComposite;
import com.icbc.ctp.core.IContext;

public interface IFlowEvent extends IEvent {
	IComposite getFlow();

	IContext getContext();

	Exception getException();

	/**
	 * 获得当前运行的ICompnent的名称
	 * 
	 * @return
	 */
	String getCurrentComponentName();
}
