package com.icbc.ctp.core.impl;

import com.icbc.cte.base.CTEException;
import com.icbc.ctp.core.model.IDefinition;

/**
 * Error jump of a step. isSatisfied tells whether an exception thrown by the step is the one
 * this entry handles; entries that match nothing (blank errorCode and condition) serve as the
 * default jump of DefaultComponent.errorProcess.
 */
public class LogicError {

	/**
	 * Fully qualified or simple name of an exception class the error (or one of its causes) must
	 * be an instance of.
	 */
	private String condition = null;

	/**
	 * Id of the step (or "END") to go to when the entry is satisfied.
	 */
	private String next = null;

	/**
	 * Error code of a CTEException in the cause chain.
	 */
	private String errorCode = null;

	private IDefinition definition = null;

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public IDefinition getDefinition() {
		return definition;
	}

	public void setDefinition(IDefinition definition) {
		this.definition = definition;
	}

	/**
	 * True when the exception or one of its causes carries errorCode (a CTEException, e.g. a
	 * TranFailException) and, if a condition is given, one of them is an instance of the class
	 * it names. An entry with neither errorCode nor condition is never satisfied.
	 */
	public boolean isSatisfied(Exception e) {
		boolean hasCode = !isBlank(errorCode);
		boolean hasCondition = !isBlank(condition);
		if (e == null || (!hasCode && !hasCondition)) {
			return false;
		}
		boolean codeMatched = !hasCode;
		boolean conditionMatched = !hasCondition;
		String code = hasCode ? errorCode.trim() : null;
		String cond = hasCondition ? condition.trim() : null;
		for (Throwable t = e; t != null; t = (t.getCause() == t ? null : t.getCause())) {
			if (!codeMatched && t instanceof CTEException
					&& code.equals(((CTEException) t).getErrorCode())) {
				codeMatched = true;
			}
			if (!conditionMatched && isInstanceOf(t, cond)) {
				conditionMatched = true;
			}
		}
		return codeMatched && conditionMatched;
	}

	/**
	 * Compares the class name and those of its superclasses with the given name.
	 */
	private static boolean isInstanceOf(Throwable t, String className) {
		for (Class<?> c = t.getClass(); c != null; c = c.getSuperclass()) {
			if (className.equals(c.getName()) || className.equals(c.getSimpleName())) {
				return true;
			}
		}
		return false;
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Returns "null" while no definition is set.
	 */
	public String toString() {
		return String.valueOf(definition);
	}

}
