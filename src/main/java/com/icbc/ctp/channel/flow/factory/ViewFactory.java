/*
 * Checks a view definition and returns that same definition object as the built component.
 */
package com.icbc.ctp.channel.flow.factory;

import com.icbc.ctp.channel.flow.exceptions.CreateFlowException;
import com.icbc.ctp.channel.flow.model.ViewDefinition;
import com.icbc.ctp.core.factory.AComponentFactory;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

public class ViewFactory extends AComponentFactory {

	@Override
	public Object createComponent(IDefinition def) throws Exception {
		ViewDefinition viewDef = (ViewDefinition) def;
		String id = viewDef.getId();
		// A null or blank id fails with CHANNEL_00016, and a null or blank type fails with
		// CHANNEL_00017 with the view id as argument.
		if (id == null || id.trim().length()==0)
			throw new CreateFlowException(EngineExceptionCode.CHANNEL_00016,"Create view error: view id can not be null."); 
		String type = viewDef.getType();
		if (type == null || type.trim().length()==0)
			throw new CreateFlowException(EngineExceptionCode.CHANNEL_00017,"Create view error: view type can not be null.",new Object[]{viewDef.getId()} ); 
		// Returns the input definition itself, so later changes to it show up wherever the view is
		// used.
		return def;
	}

}
