/*
 * A step that invokes a named service method through the located executor. It passes inputs read
 * from the context and writes the returned values back to it.
 */
package com.icbc.ctp.core.impl;

import com.icbc.cte.base.IOperationCancel;
import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.IServiceExcutor;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.ArrayList;
import java.util.List;

public class ServiceStep extends OperationStep implements IOperationCancel {
	 private static Log ctpLog;
	 static{
		 ctpLog= LogFactory.getCtpLog(ServiceStep.class);
	 }
	/**
	 * 方法名
	 */
	private String methodName;

	/**
	 * 显示名称
	 */
	private String displayName;

	/**
	 * 描述
	 */
	private String desc;

	/**
	 * 调用类型
	 */
	private String invokeType;

	private CancelOperation cancelOperation = null;

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getInvokeType() {
		return invokeType;
	}

	public void setInvokeType(String invokeType) {
		this.invokeType = invokeType;
	}

	/**
	 * Arguments follow the input map's iteration order, each read from the context at its src
	 * path. Results are matched to outputs by position in the output map's iteration order, so
	 * both orders must agree with the service method's signature. The step always reports state
	 * code 0.
	 */
	protected int execute(IContext context) throws TranFailException {
		List<Object> inputs = new ArrayList<Object>();
		for (InputParameter input : getInputMap().values()) {
			inputs.add(context.getValueAt(input.getSrc()));
		}
		Object[] args = null;
		if (inputs != null) {
			args = inputs.toArray();
		}
		IServiceExcutor service = ServiceExcutorLocator.getCancelExcutor();
		// getType() names the service, and the executor must return an Object[].
		Object[] result = (Object[]) (Object[]) service.excutorService(getType(), methodName, args);
		// The counts must match exactly: two declared outputs and three results fail with "output
		// size expect 2 but 3".
		if (result.length!=getOutputMap().size()) {
			throw new CTPRuntimeException(EngineExceptionCode.CORE_90100,
					"output size expect " + getOutputMap().size() + " but "
							+ result.length, new Object[] {getOutputMap().size(),result.length});
		}
		int i = 0;
		for (OutputParameter out : getOutputMap().values()) {
			context.setValueAt(out.getTarget(), result[i++]);
		}
		return 0;
	}

	public CancelOperation getCancelOperation() {
		return cancelOperation;
	}

	public void setCancelOperation(CancelOperation cancelOperation) {
		this.cancelOperation = cancelOperation;
	}
	public static void setCtpLog(Log ctpLog) {
		ServiceStep.ctpLog = ctpLog;
	}
	public static Log getCtpLog() {
		return ctpLog;
	}
}
