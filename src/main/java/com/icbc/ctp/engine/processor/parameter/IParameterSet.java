package com.icbc.ctp.engine.processor.parameter;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.model.InputDefinition;

/**
 *   <p>输入参数接口，该接口表述目前组件实例或者流程实例会接受的输入</p>
 */



public interface IParameterSet {

	/**
	 * Parameters are looked up by name. build is the step that copies them into the given context
	 * for the input definitions.
	 */
	public Object getValue(String name);

	public String getString(String name);
	
	//************************************
	//method name     : build
	//function        : 初始化上下文
	//@param vars     : InputDefinition[]
	//@param context  : IContext
	//@return         : void
	//************************************
	public void build(InputDefinition[] vars, IContext context);

}
