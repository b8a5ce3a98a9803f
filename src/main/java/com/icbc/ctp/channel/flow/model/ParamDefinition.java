/*
 * Holds the name and value of one view parameter as plain properties and prints them back as a
 * param element.
 */
package com.icbc.ctp.channel.flow.model;

import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.util.DefinitionUtil;

/**
 * 视图参数定义，对应view下的&lt;param name value/&gt;
 */
public class ParamDefinition implements IDefinition {

	/**
	 * 参数名，即视图的字段名
	 */
	private String name;

	/**
	 * 参数值，或取值的上下文表达式
	 */
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Each attribute is formatted by DefinitionUtil.printProperty, and the element is closed
		// with "/>" so the output stays a self-closing param tag.
		StringBuffer sb = new StringBuffer("<param");
		sb.append(DefinitionUtil.printProperty("name", name)).append(DefinitionUtil.printProperty("value", value))
				.append("/>");
		return sb.toString();
	}
}
