/*
 * Contract for a method's ordered input and output definitions, each readable, replaceable or
 * extendable one entry at a time. It uses List, not ArrayList, and has no id or type.
 */
package com.icbc.ctp.core.model;

import java.util.List;

/**
 * 方法定义接口
 * 
 */
public interface IMethodDefinition extends IDefinition
{

    public void addInput(InputDefinition inputDefinition);

    public void addOutput(OutputDefinition outputDefinition);

    public List<InputDefinition> getInputs();

    public void setInputs(List<InputDefinition> newInputs);

    public List<OutputDefinition> getOutputs();

    public void setOutputs(List<OutputDefinition> newOutputs);
}
