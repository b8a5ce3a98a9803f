package com.icbc.ctp.core.factory;

import com.icbc.ctp.core.exception.DefinitionSyntaxError;
import com.icbc.ctp.core.impl.OutputParameter;
import com.icbc.ctp.core.impl.ParameterType;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.OutputDefinition;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

/**
 * 功能描述: OutputFactory 主要负责输出参数的工厂类
 */
public class OutputFactory extends AComponentFactory {

    /**
     * 根据输出定义创建输出参数
     */
    @Override
    public OutputParameter createComponent(IDefinition definition) throws DefinitionSyntaxError {
        OutputDefinition outputDef = (OutputDefinition) definition;

        // A blank output name is rejected with CORE_00065.
        String paramName = outputDef.getName();
        if (paramName == null || paramName.trim().length() == 0) {
            throw new DefinitionSyntaxError(EngineExceptionCode.CORE_00065, "output name is null");
        }
        OutputParameter output = new OutputParameter();
        output.setDefinition(outputDef);
        output.setName(paramName);
        output.setArray(outputDef.isArray());

        String outputType = outputDef.getType();
        // Array outputs resolve their type with "[]" appended, e.g. "String" becomes "String[]".
        // Unrecognised types keep that full string as the real type. Without a type the value is
        // written as it is.
        if(output.isArray() && outputType != null){
            outputType += "[]";
        }
        output.setType(ParameterType.whichType(outputType));
        if(ParameterType.OTHER.equals(output.getType())){
            output.setRealType(outputType);
        }
        // A blank target defaults to the parameter name.
        String target = outputDef.getTarget();
        if (target == null || target.trim().length() == 0) {
            output.setTarget(paramName);
        } else {
            output.setTarget(target);
        }
        return output;
    }

}
