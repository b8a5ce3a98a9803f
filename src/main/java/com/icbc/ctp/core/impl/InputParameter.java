package com.icbc.ctp.core.impl;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.model.IDefinition;

/**
 *  This class is describe of input parameter of operation.
 */

public class InputParameter{
	
	private String name=null;
	
	private ParameterType type=null;
	
	private String realType = null;
	
	private String src=null;
	
	private IDefinition definition=null;
	
	private Object defaultValue = null;

	private boolean isArray;
	
	/**
	 * create Instance
	 */
	public InputParameter(){}
	
	/**
	 * @return name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return source
	 */
	public String getSrc() {
		return src;
	}
	/**
	 * @param source
	 */
	public void setSrc(String src) {
		this.src = src;
	}
	
	/**
	 * @return type
	 */
	public ParameterType getType() {
		return type;
	}
	/**
	 * @param type
	 */
	public void setType(ParameterType type) {
		this.type = type;
	}
	
	/**
	 * Acquire the value at src from the context and convert it to the parameter type
	 * @param context
	 * @return
	 */
	public Object getInputValue(IContext context)throws TranFailException{
		// src is the path looked up in the context. A null value is returned unconverted, so type
		// is not consulted.
		Object value = context.getValueAt(src);
		if (value != null){
			return type.convertValue(value);
		}else{
			return value;
		}
	}
	
	/**
	 * 获取输入常量
	 * 
	 * @param context
	 * @return
	 * @throws TranFailException 
	 */
	public Object getInputValueAsConstance(IContext context) throws TranFailException{
		// For constants the src text itself is the value; the context is not read and no
		// conversion is applied.
		return src;
	}
	
	/**
	 * 获取该输入对应的类型类
	 * @return
	 */
	public IDefinition getDefinition(){
		return definition;
	}

	/**
	 * 设置该输入对应的类型类
	 */
	public void setDefinition(IDefinition definition){
		this.definition=definition;
	}
	 /**
     * 
     * @return debug string
     */
    @Override
    public String toString(){
        // Returns "null" while no definition is set.
        return String.valueOf(definition);
    }

	public String getRealType() {
		return realType;
	}

	public void setRealType(String realType) {
		this.realType = realType;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	public boolean isArray() {
		return isArray;
	}

	public void setArray(boolean isArray) {
		this.isArray = isArray;
	}
}
