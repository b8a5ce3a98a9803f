/*
 * A transition rule in an operation: when its condition holds in the context, next names the
 * following state or step.
 */
package com.icbc.ctp.core.impl;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.TypeConvertException;
import com.icbc.ctp.core.model.IDefinition;

/**
 * 表示Operation中的状态对象，每个步骤执行完后都会有相应的状态对象
 *
 *
 */
public class State {
	/**
	 * 状态条件的表达式
	 */
	private String condition = null;

	/**
	 * 指定当前状态满足之后下一个要处理的状态或步骤的ID
	 */
	private String next = null;

	/**
	 * 对应的定义对象
	 */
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

	public void setNext(final String next) {
		this.next = next;
	}

	/**
	 * 判断当前状态对象是否满足条件
	 *
	 * @param context
	 * @return
	 * @throws TranFailException
	 */
	public boolean isSatisfied(final IContext context)
			throws TranFailException {
		// A missing or blank condition is always satisfied.
		if (condition == null || condition.trim().length() == 0)
			return true;
		// The condition is a context path whose value is converted with the shared BOOLEAN type. A
		// value that cannot be converted counts as not satisfied rather than raising an error.
		final Object result = context.getValueAt(condition);
		try {
			return ((Boolean) ParameterType.BOOLEAN.convertValue(result))
					.booleanValue();
		} catch (final TypeConvertException e) {
			return false;
		}
	}

	public IDefinition getDefinition() {
		return definition;
	}

	public void setDefinition(final IDefinition definition) {
		this.definition = definition;
	}

	/**
	 * Returns "null" while no definition is set.
	 */
	public String toString() {
		return String.valueOf(definition);
	}

}
