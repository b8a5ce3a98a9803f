/*
 * Serves flow definitions for context ids that end in flowc. isManaged accepts an id whose text
 * from its last dot onward ends with flowc. getDefinition asks the FlowAssemblyFactory singleton
 * to build the page flow for the id and returns that flow's definition cast to IFlowDefinition.
 */
package com.icbc.ctp.channel.flow.model;

import com.icbc.ctp.channel.flow.factory.FlowAssemblyFactory;

/**
 * 基于flowc文件的定义管理器类
 *
 *
 */
public class FlowAutoScanDefManager implements IFlowDefinitionManager {

    /**
     * pageflow文件的扩展名
     */
    public static final String FLOWC_SUFFIX = "flowc";

    /*
     * (非 Javadoc)
     *
     * @see com.icbc.ctp.channel.flow.model.IFlowDefinitionManager#getDefinition(java.lang.String)
     */
    @Override
    public IFlowDefinition getDefinition(String flowId) {
        IFlowDefinition definition = null;
        // 获得Flow定义 
        definition = (IFlowDefinition) FlowAssemblyFactory.getInstance().createPageFlow(flowId).getDefinition();
        return definition;
    }

    @Override
    public boolean isManaged(String contexId) {
        // 取出ContextId的后缀，查看是否以 flowc 结尾,符合的话,本类管。
        if (contexId == null || contexId.trim().length() < 1) {
            return false;
        }

        int index = contexId.lastIndexOf('.');
        if (index < 0) {
            return false;
        }

        // The suffix keeps the dot, so a.b.flowc gives .flowc and matches; an id with no dot was
        // already rejected above.
        String suffix = contexId.substring(index);

        if (suffix.endsWith(FLOWC_SUFFIX)) {
            return true;
        } else {
            return false;
        }

    }

    /* (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append("FlowAutoScanDefManager 加载成功！");
        return info.toString();
    }
}
