/*
 * Executable definition that also holds ordered reference definitions and an int step type, which
 * is meant to be one of the IExecutableDefinition codes. The add method is named addRefernce.
 */
package com.icbc.ctp.core.model;

import java.util.ArrayList;

/**
 * OpStepDefinition的接口。
 */
public interface IOpStepDefinition extends IExecutableDefinition
{

    public void addRefernce(ReferenceDefinition referDef);

    public ArrayList<ReferenceDefinition> getReferences();

    public int getStepType();

    public void setReferences(ArrayList<ReferenceDefinition> references);

    public void setStepType(int stepType);

}
