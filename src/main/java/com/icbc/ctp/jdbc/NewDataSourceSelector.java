package com.icbc.ctp.jdbc;

import com.icbc.ctp.core.IContext;

/**
 * 动态获取数据源
 */
public interface NewDataSourceSelector {
    /**
     * 根据原数据源名称获取新数据源名称
     * @param originalName 原数据源名称
     * @param ctx 上下文
     * @return 新数据源名称
     */
    public String getDataSourceName(String originalName, IContext ctx);
}
