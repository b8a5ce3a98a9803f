package com.icbc.ctp.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * 存储过程创建器接口定义。封装根据存储过程定义创建CallableStatement实例。
 */
public interface CallableStatementCreator {
    /**
     * 创建一个CallableStatement实例。
     * @param con 数据库连接
     * @return 根据存储过程定义创建的CallableStatement实例。
     * @throws SQLException 数据库调用异常。
     */
    CallableStatement createCallableStatement(final Connection con) throws SQLException;
}
