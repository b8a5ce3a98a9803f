package com.icbc.ctp.event.impl;

import com.icbc.ctp.core.IComposite;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.event.IOperationEvent;

public class OperationEvent extends AbstractEvent implements IOperationEvent {

	@Override
	public IComposite getOperation() {
		return operation;
	}

	/**
	 * Returns the channel context given as the third constructor argument. The operation's own
	 * context comes from getOperationContext.
	 */
	public IContext getContext() {
		return channelContext;
	}

	public IContext getOperationContext() {
		return opContext;
	}

	public void setContext(IContext channelContext) {
		this.channelContext = channelContext;
	}



	private IContext channelContext;

	private IContext opContext;

	/**
	 * 具体操作
	 * <p>
	 * Specific operation
	 */
	private IComposite operation;
	/**
	 * 发生的异常
	 * <p>
	 * The exception occurred
	 */
	private Exception exception;

	/**
	 * 构建参数
	 * <ul>
	 * <li>type：指定当前事件的类型，方便事件监听者进行分类处理
	 * <li>operation：具体的操作
	 * <li>context：当前交易或操作的context
	 * </ul>
	 * <p>
	 * Build parameters
	 * <ul>
	 * <li>Type: specify the type of the current event, it is convenient for the
	 * event listener to classification treatment
	 * <li>Operation: specific operation
	 * <li>Context: the context of the current transaction or operation
	 * </ul>
	 */
	public OperationEvent(String type, IComposite operation,
			IContext channelContext, IContext opContext) {
		// Operation events use "opListenerChain", a chain separate from the step events.
		this.setEventChainName("opListenerChain");
		this.setEventType(type);
		this.opContext = opContext;
		this.operation = operation;
		this.channelContext = channelContext;	
	}

	public OperationEvent(String opExecuteExeceptionEvent,
                          Operation operation, IContext context, IContext opContext,
                          Exception e) {
		// Delegates first, so the chain name, type and both contexts are set before the exception
		// is attached.
		this(opExecuteExeceptionEvent, operation, context, opContext);
		this.exception = e;
	}

	public Exception getException() {
		return this.exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
