/*
 * Callback contract that takes an IContext and a Message, identified by getName.
 */
package com.icbc.ctp.event.impl;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.framework.seda.core.Message;

public interface CreateContextFromMessageListener {
	public String getName();

	public void action(IContext context, Message m);
}
