/*
 * Extends the basic component definition with ordered lists of state and error definitions, which
 * satisfies IExecutableDefinition. Both lists start empty and the getters hand out the live lists.
 * The add methods append to whichever list is current, so a list installed by a setter receives
 * later additions.
 */
package com.icbc.ctp.core.model;

import java.util.ArrayList;

/**
 * 可执行定义部件的基类
 * 
 */
public class ExecutableDefinition extends ComponentDefinition implements IExecutableDefinition
{

    private ArrayList<StateDefinition> states = new ArrayList<StateDefinition>();

    private ArrayList<ErrorDefinition> errors = new ArrayList<ErrorDefinition>();

    public ArrayList<StateDefinition> getStates()
    {
        return states;
    }

    public void setStates(ArrayList<StateDefinition> states)
    {
        this.states = states;
    }

    public ArrayList<ErrorDefinition> getErrors()
    {
        return errors;
    }

    public void setErrors(ArrayList<ErrorDefinition> errors)
    {
        this.errors = errors;
    }

    public void addError(ErrorDefinition errorDef)
    {
        this.errors.add(errorDef);
    }

    public void addState(StateDefinition stateDef)
    {
        this.states.add(stateDef);
    }
}
