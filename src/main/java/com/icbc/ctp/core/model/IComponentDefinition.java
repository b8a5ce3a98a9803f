/*
 * Contract for a component definition: an id, a type, and ordered lists of inputs, outputs and
 * variables. Each list can be read, replaced as a whole or extended one entry at a time. The lists
 * are typed as ArrayList, so an implementation must store that concrete type.
 */
package com.icbc.ctp.core.model;

import java.util.ArrayList;

/**
 * ComponentDefinition的接口
 */
public interface IComponentDefinition extends IDefinition
{

    public void addInput(InputDefinition inputDef);

    public void addOutput(OutputDefinition outputDef);

    public String getId();

    public ArrayList<InputDefinition> getInputs();

    public ArrayList<OutputDefinition> getOutputs();

    public String getType();

    public void setId(String id);

    public void setInputs(ArrayList<InputDefinition> inputs);

    public void setOutputs(ArrayList<OutputDefinition> outputs);

    public void setType(String type);

    public ArrayList<VariableDefinition> getVariables();

    public void setVariables(ArrayList<VariableDefinition> variables);

    public void addVariable(VariableDefinition varDef);
}
