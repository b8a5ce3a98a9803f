/*
 * Contract for an operation: a component that also owns attributes and an ordered list of step
 * components. It also has a version, an exceptionOp string, an end tag name, a maximum parallel
 * count, a global-transaction flag and an int operation type. Version, exceptionOp, maxParallel
 * and globalTransaction have only getters here.
 */
package com.icbc.ctp.core.model;

import java.util.ArrayList;

/**
 * OperationDefinition的接口
 */
public interface IOperationDefinition extends IComponentDefinition
{

    public void addAttribute(AttributeDefinition attrDef);

    public void addOpstep(IComponentDefinition opstep);

    public ArrayList<AttributeDefinition> getAttributes();

    public String getEndTagName();

    public String getExceptionOp();

    public int getMaxParallel();

    public ArrayList<IComponentDefinition> getOpsteps();
    
    public int getOpType();

    public String getVersion();

    public boolean isGlobalTransaction();

    public void setAttributes(ArrayList<AttributeDefinition> attributes);

    public void setEndTagName(String endTagName);

    public void setOpsteps(ArrayList<IComponentDefinition> opsteps);
    
    public void setOpType(int opType);

}
