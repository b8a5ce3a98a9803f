package com.icbc.ctp.event.impl;

import com.icbc.ctp.core.IComponent;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.AbstractComponent;
import com.icbc.ctp.event.IOpStepEvent;

/**
 * 对OpStep的执行过程的进行检测和拦截的事件
 * <p>
 * Detect and intercept the process of the execution of the event OpStep
 */
public class OpStepEvent extends AbstractEvent implements IOpStepEvent {

	/**
	 * 获取发生异常
	 * <p>
	 * Get an exception occurred
	 */
	@Override
	public Exception getException() {
		return exception;
	}

	@Override
	public IContext getContext() {
		return context;
	}

	public void setContext(IContext context) {
		this.context = context;
	}

	/**
	 * 当前执行的opstep
	 * <p>
	 * The OpStep currently executed
	 */
	private IComponent sonOpStep;

	private IContext context;

    public IComponent getInvokeOpeation() {
        return invokeOpeation;
    }


    private IComponent invokeOpeation;

	private Exception exception;

	/**
	 * 事件的构建参数
	 * <ul>
	 * <li>type：指定当前事件的类型，方便事件监听者进行分类处理
	 * <li>sonOpStep：表示当前执行的opstep
	 * <li>invokeOpeation：表示执行的操作，为空时取opstep的父亲
	 * <li>context：当前操作的context
	 * </ul>
	 * <p>
	 * Incident of construction parameters
	 * <ul>
	 * <li>Type: a specified type of the current event, it is convenient for the
	 * event listener to classification treatment
	 * <li>sonOpStep: the OpStep currently executed
	 * <li>InvokeOPeation: indicates the operation to be performed; when null,
	 * the parent of the OpStep is used
	 * <li>Context: the context of the current operation
	 * </ul>
	 * 
	 */
	public OpStepEvent(String type, IComponent sonOpStep,
			IComponent invokeOpeation, IContext context) {
		// Events built here are routed to the "opStepListenerChain" chain, and listeners tell them
		// apart by the type set next.
		this.setEventChainName("opStepListenerChain");
		this.setEventType(type);
		this.sonOpStep = sonOpStep;
		this.invokeOpeation = invokeOpeation;
		// When no invoking operation is given, the step's parent stands in. A null step leaves it
		// null too. The cast requires the step to be an AbstractComponent.
		if (invokeOpeation == null && sonOpStep != null) {
			this.invokeOpeation = ((AbstractComponent) sonOpStep).getParent();
		}
		this.context = context;
	}

	/**
	 * 当前opstep对外抛出的异常
	 * <p>
	 * OpStep currently thrown exception
	 */
	public OpStepEvent(String type, IComponent opStep, IContext context,
                       Exception e) {
		// This constructor never sets invokeOpeation, so getInvokeOpeation returns null for
		// exception events.
		this.setEventChainName("opStepListenerChain");
		this.setEventType(type);
		this.sonOpStep = opStep;
		this.context = context;
		this.exception = e;
	}

	@Override
	public IComponent getOpStep() {
		return this.sonOpStep;
	}

	/**
	 * 当前操作的父亲操作
	 * <p>
	 * Parent operation of the current operation
	 */
	@Override
	public Object getOperation() {
		// This always reads the step's parent and ignores any invoking operation passed in. It
		// needs a non-null AbstractComponent step.
		return ((AbstractComponent) this.sonOpStep).getParent();
	}

    public IComponent getSonOpStep() {
        return sonOpStep;
    }

    public void setSonOpStep(IComponent sonOpStep) {
        this.sonOpStep = sonOpStep;
    }

    public void setInvokeOpeation(IComponent invokeOpeation) {
        this.invokeOpeation = invokeOpeation;
    }
}
