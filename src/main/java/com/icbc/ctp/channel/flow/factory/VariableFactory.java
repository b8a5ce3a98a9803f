/*
 * Turns a variable definition into a Variable, checking that name and type are present and adding
 * an array suffix to the type when the definition is an array.
 */
package com.icbc.ctp.channel.flow.factory;

import com.icbc.ctp.channel.flow.exceptions.CreateFlowException;
import com.icbc.ctp.core.factory.AComponentFactory;
import com.icbc.ctp.core.impl.ParameterType;
import com.icbc.ctp.core.impl.Variable;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.VariableDefinition;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

public class VariableFactory extends AComponentFactory {

	@Override
	public Object createComponent(IDefinition def) throws Exception {
		VariableDefinition varDef = (VariableDefinition) def;
		Variable v = new Variable();

		String varName = varDef.getName();
		// A null or blank name fails with CHANNEL_00014 before anything else is set.
		if (varName == null || varName.trim().length() == 0)
			throw new CreateFlowException(EngineExceptionCode.CHANNEL_00014,"create variable error,name can't be null"); 
		
		v.setName(varDef.getName());
		
		String varType = varDef.getType();
		v.setArray(varDef.isArray());
		// For an array definition with type "String", the type string becomes "String[]" before
		// ParameterType.whichType resolves it.
		if (varDef.isArray() && varType != null && varType.trim().length() != 0) {
			varType = varType + "[]";
		}
		v.setType(ParameterType.whichType(varType));
		
		// A null or blank type fails with CHANNEL_00015, with the variable name as the message
		// argument.
		if (varType == null || varType.trim().length() == 0)
			throw new CreateFlowException(EngineExceptionCode.CHANNEL_00015,"create variable error,type can't be null",new Object[]{varDef.getName()}); 
		v.setType(ParameterType.whichType(varType));
		v.setDefinition(varDef);

		return v;
	}
}
