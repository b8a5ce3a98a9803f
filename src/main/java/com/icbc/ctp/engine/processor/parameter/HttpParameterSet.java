/*
 * Parameter set that loads values through the inherited initParameterValues and instantiates
 * server variables before the context is built.
 */
package com.icbc.ctp.engine.processor.parameter;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.model.InputDefinition;

public class HttpParameterSet extends AbstractParameterSet {

	@Override
	public void init() {
		initParameterValues();
	}
	@Override
	public void beforeBuildContext(InputDefinition[] vars, IContext context) {
		
		instanceServerVars(vars,context);
		
	}

}
