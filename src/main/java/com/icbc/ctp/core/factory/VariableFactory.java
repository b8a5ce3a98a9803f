/*
 * Turns a VariableDefinition into a Variable. It requires a non-blank name and type, and maps the
 * type string to a ParameterType, appending "[]" for array variables.
 */
package com.icbc.ctp.core.factory;

import com.icbc.ctp.core.exception.CreateOperationException;
import com.icbc.ctp.core.impl.ParameterType;
import com.icbc.ctp.core.impl.Variable;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.VariableDefinition;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

public class VariableFactory extends AComponentFactory {
    @Override
    public Object createComponent(IDefinition definition) throws Exception {
        VariableDefinition varDef = (VariableDefinition) definition;
        Variable var = new Variable();
        String name = varDef.getName();
        // A blank name fails with CORE_00071 before the type is looked at.
        if (name == null || name.trim().length() == 0) {
            throw new CreateOperationException(EngineExceptionCode.CORE_00071,
                    "variable name is null");
        }
        var.setName(varDef.getName());
        String typeStr = varDef.getType();
        var.setArray(varDef.isArray());
        // For an array variable of type "String", the lookup string becomes "String[]". A blank
        // type is left unchanged, so the null-type check below still rejects it with CORE_00072.
        if (varDef.isArray() && typeStr != null && typeStr.trim().length() != 0) {
            typeStr = typeStr + "[]";
        }
        var.setType(ParameterType.whichType(typeStr));
        if (typeStr == null || typeStr.trim().length() == 0) {
            throw new CreateOperationException(EngineExceptionCode.CORE_00072,
                    "variable type is null", new Object[] { varDef.getName() });
        }
        var.setType(ParameterType.whichType(typeStr));
        var.setDesc(varDef.getDesc());
        var.setDefaultValue(varDef.getDefaultValue());
        var.setDefinition(varDef);
        return var;
    }
}
