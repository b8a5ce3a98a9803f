/*
 * Basic component definition holding an id, a type, a combineContext flag and ordered lists of
 * input, output and variable definitions. The lists are created when the fields are initialised,
 * so the add methods work on a new object. The getters return the live lists, so a caller that
 * changes a returned list changes this definition. The setters install the caller's own list.
 */
package com.icbc.ctp.core.model;

import java.util.ArrayList;

public class ComponentDefinition implements IComponentDefinition
{

    private String id;

    private String type;

    private ArrayList<InputDefinition> inputs = new ArrayList<InputDefinition>();

    private ArrayList<OutputDefinition> outputs = new ArrayList<OutputDefinition>();

    private ArrayList<VariableDefinition> variables = new ArrayList<VariableDefinition>();;

    /**
     * Defaults to false; it is only stored and returned here.
     */
    private boolean combineContext = false;

    public boolean isCombineContext()
    {
        return combineContext;
    }

    public void setCombineContext(boolean combineContext)
    {
        this.combineContext = combineContext;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<InputDefinition> getInputs()
    {
        return inputs;
    }

    public void setInputs(ArrayList<InputDefinition> inputs)
    {
        this.inputs = inputs;
    }

    public ArrayList<OutputDefinition> getOutputs()
    {
        return outputs;
    }

    public void setOutputs(ArrayList<OutputDefinition> outputs)
    {
        this.outputs = outputs;
    }

    public ArrayList<VariableDefinition> getVariables()
    {
        return variables;
    }

    public void setVariables(ArrayList<VariableDefinition> variables)
    {
        this.variables = variables;
    }

    /**
     * Appends to the list currently held, so after setInputs(null) this call throws
     * NullPointerException.
     */
    public void addInput(InputDefinition inputDef)
    {
        this.inputs.add(inputDef);
    }

    public void addOutput(OutputDefinition outputDef)
    {
        this.outputs.add(outputDef);
    }

    /**
     * Variables are kept separately from inputs and outputs and have their own setter.
     */
    public void addVariable(VariableDefinition varDef)
    {
        this.variables.add(varDef);
    }

}
