/*
 * Contract for a node that holds ordered state and error definitions for jumps. They are typed as
 * List, so an implementation may store any kind of list.
 */
package com.icbc.ctp.core.model;

import java.util.List;

/**
 * 节点跳转定义接口
 * 
 */
public interface IJumpableDefinition extends IDefinition
{

    public void addState(StateDefinition stateDef);

    public void addError(ErrorDefinition errorDef);

    public List<StateDefinition> getStates();

    public void setStates(List<StateDefinition> states);

    public List<ErrorDefinition> getErrors();

    public void setErrors(List<ErrorDefinition> errors);

}
