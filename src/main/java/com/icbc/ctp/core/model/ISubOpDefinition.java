/*
 * Executable definition for calling a sub-component, adding an invokeType string and a
 * combineContext flag.
 */
package com.icbc.ctp.core.model;

/**
 * 子组件调用定义的接口。
 */
public interface ISubOpDefinition extends IExecutableDefinition
{

    public String getInvokeType();

    public void setInvokeType(String invokeType);

    public boolean isCombineContext();

    public void setCombineContext(boolean combineContext);

}
