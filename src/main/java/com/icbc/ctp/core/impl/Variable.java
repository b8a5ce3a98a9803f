package com.icbc.ctp.core.impl;

import com.icbc.ctp.core.model.IDefinition;

/**
 * Variable of an operation or page flow. combineContext puts its default value (converted by the
 * type) or an empty object of its type into the context when the name holds no value.
 */
public class Variable {

	private String name = null;

	private ParameterType type = null;

	private boolean isArray;

	private String desc = null;

	private Object defaultValue = null;

	private IDefinition definition = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ParameterType getType() {
		return type;
	}

	public void setType(ParameterType type) {
		this.type = type;
	}

	public boolean isArray() {
		return isArray;
	}

	public void setArray(boolean isArray) {
		this.isArray = isArray;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public IDefinition getDefinition() {
		return definition;
	}

	public void setDefinition(IDefinition definition) {
		this.definition = definition;
	}

	/**
	 * Returns "null" while no definition is set.
	 */
	@Override
	public String toString() {
		return String.valueOf(definition);
	}
}
