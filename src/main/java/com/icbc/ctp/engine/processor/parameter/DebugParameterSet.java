/*
 * Loads the debug platform's parameters exactly as AjaxParameterSet does. beforeBuildContext is
 * overridden only to delegate to the parent, so the behaviour is the same.
 */
package com.icbc.ctp.engine.processor.parameter;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.model.InputDefinition;

/**
 *  对调试平台的json支持进行ajax上下文载入
 */
public class DebugParameterSet extends AjaxParameterSet {
	
	/**
	 * 
	 * (non-Javadoc)
	 * @see com.icbc.ctp.engine.processor.parameter.AjaxParameterSet#beforeBuildContext(com.icbc.ctp.core.model.InputDefinition[], com.icbc.ctp.core.IContext)
	 */
	public void beforeBuildContext(InputDefinition[] vars, IContext context) {
		super.beforeBuildContext(vars, context);
	}

}
