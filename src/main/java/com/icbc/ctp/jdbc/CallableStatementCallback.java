package com.icbc.ctp.jdbc;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * 定义了存储过程执行调用后的回调处理方法。
 */
public interface CallableStatementCallback {
    /**
     * 获取数据库连接池名称
     * @return String 数据库连接池名称
     */
    String getDataSourceName();
    
    /**
     * 获取存储过程ID
     * @return String 存储过程ID
     */
    String getProcedureId();
    /**
     * 在此方法中，将callstatment获取结果集、向环境中插入返回参数
     * @param cs 所执行的存储过程。
     * @param con 与存储过程相对应的数据库连接。
     * @return 返回存储过程执行结果所对应的更新记录数或结果集的游标。
     * @throws SQLException 数据库调用异常。
     * @throws TranFailException 合并结果集时抛的异常
     */
    int doInCallableStatement(final CallableStatement cs, final Connection con)
    throws SQLException, TranFailException;
    /**
     * Called once the callback's work on the statement is done; what it must release or finish is
     * up to each implementation.
     */
    void finish();
    /**
     * Context that doInCallableStatement writes the procedure's output parameters into.
     */
    public IContext getContext();
}
