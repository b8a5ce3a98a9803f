/*
 * Operation step that opens a JDBC transaction on the injected data source for the current thread,
 * or joins one already open, after setting the context entry _transFlag to "0". It always returns
 * 0.
 */
package com.icbc.ctp.jdbc.tc.opsteps;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Reference;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.jdbc.transaction.TransactionManager;

import javax.sql.DataSource;

public class TransactionBeginOpStep extends OperationStep {
    @Reference(name="dataSource",defaultModuleId = "ORACLEJDBC",description = "数据源module id")
    private DataSource dataSource;
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public int execute(IContext context) throws TranFailException {
        // The flag is stored before the transaction starts, so it is in the context even when
        // startTransaction throws.
        context.put("_transFlag","0");
        TransactionManager.startTransaction(dataSource);
        return 0;
    }
}
