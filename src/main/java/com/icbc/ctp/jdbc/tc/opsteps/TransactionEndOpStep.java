/*
 * Operation step that closes one level of the current thread's transaction; the outermost close
 * commits or rolls back, and failures propagate as exceptions.
 */
package com.icbc.ctp.jdbc.tc.opsteps;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.jdbc.transaction.TransactionManager;

public class TransactionEndOpStep extends OperationStep {

    public int execute(IContext context) throws TranFailException {
        TransactionManager.endTransaction();
        return 0;
    }
}
