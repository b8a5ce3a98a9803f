/*
 * Base class for executable steps that name their successor: nextProcess walks the state list
 * after a normal run, and errorProcess walks the logic-error list after a failure. Both lists are
 * Vectors by default and can be replaced through their setters. Each method returns the chosen
 * entry's next value, and nextProcess returns "END" when nothing applies.
 */
package com.icbc.ctp.core.impl;

import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.IExecutable;
import com.icbc.ctp.core.exception.OpStepExecuteException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.ioc.util.PropertyConfigurer;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.utility.StringUtil;

import java.util.List;
import java.util.Vector;

public abstract class DefaultComponent extends AbstractComponent implements
		IExecutable {
	private static Log ctpLog = LogFactory.getCtpLog(DefaultComponent.class);
	private List<State> stateList = new Vector<State>();
	private List<LogicError> errorList = new Vector<LogicError>();

	/**
	 * A throwable that is not an Exception, and any exception when the error list is empty, is
	 * rethrown wrapped in OpStepExecuteException, identified by id or, when id is null, by type.
	 */
	@Override
	public String errorProcess(Throwable throwable, IContext context)
			throws TranFailException {

		Exception e = null;
		String id = this.getId();
		String type = this.getType();

		if (throwable instanceof Exception){
			e = (Exception) throwable;
			if(errorList.size() == 0){
				//如果错误处理list为空，则直接抛出异常
				throw new OpStepExecuteException(EngineExceptionCode.CORE_00094, "excute opstep " + (id==null?type:id) + " error", e, id==null?type:id);		
			}
			String exceptionField = null;
			try {
				// A missing exception.field property makes trim throw; that exception is caught,
				// so the error is stored under the "CTEException" key.
				FileSystemXmlApplicationContext.getFactory().getPropertyConfigurer();
				exceptionField = PropertyConfigurer.getPros().getProperty("exception.field").trim();
			} catch (Exception t) {
			}
			
			if(exceptionField == null || "".equals(exceptionField)){
				exceptionField = "CTEException";
			}
			// The exception is stored in the context whichever error entry is chosen below.
			context.put(exceptionField, e);
			LogicError defaultError = null;
			// The first entry whose isSatisfied accepts the exception wins. Otherwise the last
			// entry with an empty error code is used, and failing that the first entry. For
			// example, with [A(code X), B(no code), C(no code)] and no match, the step goes to C.
			for (LogicError error : errorList) {
				if (error.isSatisfied(e)) {
					return error.getNext();
				}
				if(StringUtil.isEmpty(error.getErrorCode())){
					defaultError = error;
				}
			}
			if(defaultError != null){
				return defaultError.getNext();
			}
			defaultError = errorList.get(0);
			ctpLog.info("can not find the matching exception line when exception occurred，so use the first exception line，jump to::" + defaultError);

			return defaultError.getNext();
		}
        throw new OpStepExecuteException(EngineExceptionCode.CORE_00094, "excute opstep" + (id==null?type:id) + " error", throwable, id==null?type:id);		
	}

	public List<LogicError> getErrorList() {
		return this.errorList;
	}

	public List<State> getStateList() {
		return this.stateList;
	}

	public String nextProcess(IContext context) throws TranFailException {
		// A suspend flag holding the string "true" is cleared and ends the flow before any state
		// is checked.
		if("true".equals(context.get("_EXECUTE_SUSPEND"))){
			context.put("_EXECUTE_SUSPEND", null);
			return "END";   
		}
		State defaultState = null;
		// States with a blank condition are the fallback, and the last one in the list wins; a
		// satisfied conditional state returns at once, even when a fallback comes before it in the
		// list.
		for (State state : stateList) {
			if (state.getCondition() == null
					|| "".equals(state.getCondition().trim())) {
				defaultState = state;
				continue;
			}
			if (state.isSatisfied(context)) {
				return state.getNext();
			}
		}
		if (defaultState != null) {
			return defaultState.getNext();
		}
		if (ctpLog.isDebugEnabled()) {
			ctpLog.debug("all the jump flow are not match, so end the executing of the operation.");
		}
		return "END";
	}

	public void setErrorList(List<LogicError> errorList) {
		this.errorList = errorList;
	}

	public void setStateList(List<State> actionList) {
		this.stateList = actionList;
	}

}
