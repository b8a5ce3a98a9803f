/*
 * Base for executable operation steps, where doExecute runs a fixed template. It narrows the
 * caller's context, runs the subclass's execute, copies changes back and records the returned
 * state code before choosing the next process. Subclasses read declared inputs and write declared
 * outputs through getInputValue and setOutputValue, which resolve parameters by name from the
 * step's maps. Any Throwable from these phases goes to errorProcess. inException and
 * exeExceptionOP decide whether an error is stored in the context, rethrown, or handed to the
 * parent operation's exception operation.
 */
package com.icbc.ctp.core.impl;

import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IComponent;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.OpStepExecuteException;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.IOpStepDefinition;
import com.icbc.ctp.core.model.OpStepDefinition;
import com.icbc.ctp.ioc.util.PropertyConfigurer;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;

import java.util.Map;

/**
 * 表示步骤执行单元的抽象类,各种类型的opstep都继承于此
 *
 *
 */
public abstract class OperationStep extends DefaultComponent implements
		IComponent {
	private static Log ctpLog;
	static{
	 ctpLog = LogFactory.getCtpLog(OperationStep.class);
	}

	/**
	 * combineContext, execute and updateContext run in that order. The state code is put into the
	 * outer context, so nextProcess reads it there. If execute throws, updateContext and the state
	 * code are skipped and errorProcess receives the Throwable.
	 */
	public String doExecute(IContext context) throws TranFailException {
		try {
			try {
				IContext opContext = this.combineContext(context);
				int stateCode = execute(opContext);
				this.updateContext(opContext, context);
				context.put("stateCode", Integer.valueOf(stateCode));
				return nextProcess(context);
			} catch (Throwable t) {
				return errorProcess(t, context);
			}
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Returns null when the parent names an exception operation and that operation runs without
	 * error. If it fails, the error is logged and that operation's exception is returned. When no
	 * exception operation is configured, the original t comes back unchanged.
	 */
	public static Throwable exeExceptionOP(IContext context, Operation parentOP,
			Throwable t) {
		String exceptionOP = parentOP.getExceptionOp();
		if (exceptionOP != null) {
			Operation exOP = null;
			try {
				exOP = OpAssemblyFactory.getInstance().createOperation(
						exceptionOP);
				exOP.execute(context);
			} catch (Exception e) {
				ctpLog.error("execute Operation :"
						+ parentOP.getType() + "'s exceptionOP [" + exceptionOP
						+ "] fail", e);
				return e;
			}
			return null;
		} else {
			return t;
		}
	};

	/**
	 * 执行步骤，返回步骤的状态码
	 *
	 * @throws TranFailException
	 */
	protected abstract int execute(IContext context) throws TranFailException;

	/**
	 * 得到执行步骤所用的上下文，默认直接返回传入的context
	 *
	 * 可选, 如果需要在处理之前从IContext对象中处理一些逻辑，比如涉及到批处理时,子类可以覆盖此方法
	 * @throws Exception
	 */
	public IContext combineContext(IContext context) throws Exception {
		return context;
	}

	/**
	 * 将执行方法过程中的变化，提取到外层context中
	 *
	 * @throws Exception
	 */
	public void updateContext(IContext srcCtx, IContext targetCtx)
			throws Exception {

	}

	/**
	 * 从上下文中得到该步骤所需要的输入, 子类可以直接使用该方法得到每个输入的数值
	 *
	 * @param inputName
	 *            输入参数名称,即 input 的 name 属性
	 * @return
	 * @throws TranFailException
	 */
	public Object getInputValue(IContext context, String inputName)
			throws TranFailException {
		// An input name missing from the step's definition is an error (core4ctp-0026) rather than
		// a null value.
		InputParameter input = (InputParameter) getInputMap().get(
				inputName);
		if (input == null)
			throw new OpStepExecuteException("core4ctp-0026", "opstep ["
					+ getId()
					+ "] has not define the input parameter ["
					+ inputName + "]");
		return input.getInputValue(context);
	}

	/**
	 * 将结果输出到上下文中
	 *
	 * @param outputName
	 * @param value
	 * @throws TranFailException
	 */
	public void setOutputValue(IContext context, String outputName,
			Object value) throws TranFailException {
		OutputParameter output = (OutputParameter) getOutputMap().get(
				outputName);
		if (output == null)
			throw new OpStepExecuteException("core4ctp-0027", "opstep ["
					+ getId() + "] has not define the output parameter ["
					+ outputName + "]");
		output.setOutputValue(context, value);
	}

	/**
	 * 将多个结果输出到上下文中
	 *
	 * @param values
	 * @throws TranFailException
	 */
	public void setOutputValues(IContext context,
			Map<String, Object> values) throws TranFailException {
		// Outputs are written one at a time, so an undefined name throws after the earlier outputs
		// have already reached the context.
		for (String outputName : values.keySet()) {
			Object value = values.get(outputName);
			setOutputValue(context, outputName, value);
		}
	}

	/**
	 * getParent() must be an Operation, since every branch casts it.
	 */
	protected void inException(IContext context, TranFailException e)
			throws TranFailException {
		StringBuilder buf = new StringBuilder(
				"exception occurred when executing step [")
				.append(getId()).append("] in operation [")
				.append(((Operation) getParent()).getType())
				.append("]");
		ctpLog.error("->" + getId(), buf.toString(), e);
		// For new-style operations the error is rethrown unless exceptionNotRaise is "true" and
		// the parent is not included in another operation, in which case it is only kept under
		// CTEException. Other operation types never rethrow here.
		if (((Operation) getParent()).getOpType() == Operation.NEW_OPERATION) {
			// 由配置参数exceptionNotRaise决定是否抛出异常
			FileSystemXmlApplicationContext.getFactory()
					.getPropertyConfigurer();
			String notRaise = PropertyConfigurer.getPros().getProperty(
					"exceptionNotRaise");
			if ("true".equals(notRaise) && !((Operation) getParent()).isInclude()) {
				context.put("CTEException", e);
			} else {
				throw e;
			}
		} else {
			try {
				// setValueAt is tried first, and if it fails the exception is stored with put
				// instead.
				context.setValueAt("CTEException", e);
			} catch (Exception e1) {
				context.put("CTEException", e);
			}
		}
	}

	/**
	 * 根据opstep判断类型
	 *
	 * @param opstep
	 * @return
	 */
	public String getOpStepType(OperationStep opstep) {
		// 从opstepDefinition中取
		IDefinition opstepDef = opstep.getDefinition();
		// A null definition, or one that is not an OpStepDefinition, yields null.
		if (opstepDef instanceof OpStepDefinition) {
			return ((IOpStepDefinition) opstepDef).getType();
		} else {
			return null;
		}
	}

	public String getName() {
		return this.getId();
	}
}
