/*
 * Adds state and error lists to the component contract and defines integer codes for each kind of
 * step. JavaStepDefinition stores the code 2 (JAVA_STEP_TYPE) in its constructor, while
 * OpStepDefinition stays at 0 (OP_STEP_TYPE) until it is set.
 */
package com.icbc.ctp.core.model;

import java.util.ArrayList;

/**
 * 可执行定义部件的接口
 * 
 */
public interface IExecutableDefinition extends IComponentDefinition
{

    /**
     * The codes run from 0 to 4 and are passed around as plain ints; nothing here checks that a
     * value is in range.
     */
    public static final int OP_STEP_TYPE = 0; // 节点类型：op

    public static final int SUBOP_STEP_TYPE = 1; // 节点类型：组件

    public static final int JAVA_STEP_TYPE = 2; // 节点类型：java代码

    public static final int SERVICE_STEP_TYPE = 3; // 节点类型：soa服务

    public static final int TRANSFORMER_STEP_TYPE = 4; // 节点类型：变换集

    public void addError(ErrorDefinition errorDef);

    public void addState(StateDefinition stateDef);

    public ArrayList<ErrorDefinition> getErrors();

    public ArrayList<StateDefinition> getStates();

    public void setErrors(ArrayList<ErrorDefinition> errors);

    public void setStates(ArrayList<StateDefinition> states);

}
