/*
 * Base for message handlers bound to one executor container: replies go to the container's
 * in-reply channel and failures to its in-error channel. setContainer must run before either
 * helper is used, since both dereference the container directly.
 */
package com.icbc.ctp.core.impl.messagehandler;

import com.icbc.ctp.core.IExecutorContainer;
import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.framework.seda.handler.AbstractMessageHandler;
import com.icbc.ctp.framework.seda.message.MessageBuilder;

public abstract class AbstractCTPMessageHandler extends AbstractMessageHandler {
	
	protected IExecutorContainer container;
	
	public IExecutorContainer getContainer() {
		return container;
	}

	public void setContainer(IExecutorContainer container) {
		this.container = container;
	}

	protected void handleException(Message<?> message, Exception e) {
		// The original headers and payload are kept; the exception travels in the
		// "_exception_field" header.
		Message m = MessageBuilder.fromMessage(message).setHeader(
				"_exception_field", e).build();
		getContainer().getInErrorChannel().send(m);
	}

	protected void reply(Message<?> message){
		getContainer().getInReplyChannel().send(message);
	}

}
