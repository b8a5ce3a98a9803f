package com.icbc.ctp.jdbc;

import com.icbc.ctp.core.IContext;

/**
 * 数据库连接池选择器接口定义。用于灵活地根据交易上下文动态地选择数据库连接池。
 */
public interface DataSourceSelector {
    /**
     * 根据交易上下文，选择对应的数据库连接池名称。
     * @param context 交易上下文。
     * @return 所选择的数据库连接池名称。
     */
    String getDataSourceName(IContext context);
}
