/*
 * Component whose routing is configured by settable lists of State and LogicError entries. After
 * execution, nextProcess returns a String chosen from the context, while errorProcess returns one
 * chosen from a throwable plus the context. Both may throw TranFailException.
 */
package com.icbc.ctp.core;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.impl.LogicError;
import com.icbc.ctp.core.impl.State;

import java.util.List;

public interface IExecutable extends IComponent {

	public abstract List<State> getStateList();

	public abstract void setStateList(List<State> stateList);

	public abstract List<LogicError> getErrorList();

	public abstract void setErrorList(List<LogicError> errorList);

	public abstract String nextProcess(final IContext commonContext) throws TranFailException;

	public abstract String errorProcess(final Throwable e, final IContext commonContext) throws TranFailException;
}
