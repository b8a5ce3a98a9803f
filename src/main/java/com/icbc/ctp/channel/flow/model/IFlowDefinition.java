package com.icbc.ctp.channel.flow.model;

import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.core.model.SubOpDefinition;
import com.icbc.ctp.core.model.VariableDefinition;

import java.util.List;

/**
 * 流程定义接口
 *
 */
public interface IFlowDefinition extends IDefinition {

    /**
     * 增加组件定义
     * @param definition 组件定义
     */
    void addOperation(SubOpDefinition definition);

    /**
     * 增加视图定义
     * @param definition 视图定义
     */
    void addView(ViewDefinition definition);

    /**
     * 增加变量定义
     * @param def 变量定义
     */
    void addVariable(VariableDefinition def);

    /**
     * @return the id
     */
    String getId();

    /**
     * @param flowId 流程Id
     */
    void setId(String flowId);

    /**
     * @return the componentList
     */
    List<SubOpDefinition> getComponentList();

    /**
     * @param componentList 组件定义列表
     */
    void setComponentList(List<SubOpDefinition> componentList);

    /**
     * @return the variableList
     */
    List<VariableDefinition> getVariableList();

    /**
     * @param variableList 变量定义列表
     */
    void setVariableList(List<VariableDefinition> variableList);

    /**
     * @return the viewList
     */
    List<ViewDefinition> getViewList();

    /**
     * @param viewList the viewList to set
     */
    void setViewList(List<ViewDefinition> viewList);

    /**
     * 获取流程的版本号
     * @return version string
     */
    String getVersion();

    /**
     * 设置流程的版本号
     * @param version string
     */
    void setVersion(String version);
}
