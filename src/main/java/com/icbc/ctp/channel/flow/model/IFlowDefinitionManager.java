package com.icbc.ctp.channel.flow.model;

import com.icbc.ctp.core.IDefinitionManager;

/**
 * 通过扩展点的方式，使现有的流程定义的管理器
 * 能够灵活的进行扩展。
 *
 */
public interface IFlowDefinitionManager extends IDefinitionManager {
    /**
     * 通过流程的ID来获取
     *
     * @param flowId
     *            流程名称 包含执行的命名空间
     * @return 根据参数获取到定义信息
     * @throws Exception
     *             流程定义异常
     *
     */
    IFlowDefinition getDefinition(String flowId) throws Exception;

}
