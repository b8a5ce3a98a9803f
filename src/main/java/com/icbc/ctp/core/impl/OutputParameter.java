package com.icbc.ctp.core.impl;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.model.IDefinition;

/**
 * Output parameter of an operation or step: the value a step produces is converted to the
 * parameter type and written to target in the context.
 */
public class OutputParameter {

	private String name = null;

	private String target = null;

	private ParameterType type = null;

	private String realType = null;

	private boolean isArray;

	private IDefinition definition = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public ParameterType getType() {
		return type;
	}

	public void setType(ParameterType type) {
		this.type = type;
	}

	public String getRealType() {
		return realType;
	}

	public void setRealType(String realType) {
		this.realType = realType;
	}

	public boolean isArray() {
		return isArray;
	}

	public void setArray(boolean isArray) {
		this.isArray = isArray;
	}

	public IDefinition getDefinition() {
		return definition;
	}

	public void setDefinition(IDefinition definition) {
		this.definition = definition;
	}

	/**
	 * Writes the value to target, converted by the parameter type. Null is written unconverted,
	 * as InputParameter reads it.
	 */
	public void setOutputValue(IContext context, Object value) throws TranFailException {
		Object converted = value;
		if (value != null && type != null) {
			converted = type.convertValue(value);
		}
		context.setValueAt(target, converted);
	}

	/**
	 * Returns "null" while no definition is set.
	 */
	@Override
	public String toString() {
		return String.valueOf(definition);
	}
}
