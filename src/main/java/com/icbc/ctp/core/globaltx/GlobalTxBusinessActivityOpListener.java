/*
 * Operation-level listener that wraps a top-level, globally transacted operation in a business
 * activity. It begins the activity before execution, commits or rolls it back afterwards, and
 * rolls it back when execution throws. Operations that have a parent, or that lack the
 * global-transaction flag, are ignored by every callback.
 */
package com.icbc.ctp.core.globaltx;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.event.IOperationEvent;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.event.impl.AbstractOperationListener;
import com.icbc.ctp.event.impl.OperationEvent;

public class GlobalTxBusinessActivityOpListener extends AbstractOperationListener {

    @Override
    public void onAfterExecuted(IOperationEvent event) throws EventHandledException {
        Operation operation = (Operation) event.getOperation();
        // The same guard appears in all three callbacks, so begin, commit and rollback always
        // apply to the same set of operations.
        if (operation.getParent() != null || operation.isGlobalTransaction() == false) {
            return;
        }

        IContext context = ((OperationEvent) event).getOperationContext();
        // When the operation context holds "CTEException" (a procedure's error code), the
        // transaction is rolled back instead of committed.
        if (context.get("CTEException") != null) {
            GloabTransactionManager.rollback(context);
            return;
        }

        GloabTransactionManager.commit(context);
    }

    @Override
    public void onBeforeExecuted(IOperationEvent event) throws EventHandledException {
        Operation operation = (Operation) event.getOperation();
        if (operation.getParent() != null || operation.isGlobalTransaction() == false) {
            return;
        }
        // Begin, commit and rollback keep the Xid in the operation's own context.
        IContext context = ((OperationEvent) event).getOperationContext();
        GloabTransactionManager.begin(context);
    }

    @Override
    public void onExecuteThrowing(IOperationEvent event) {
        Operation operation = (Operation) event.getOperation();
        if (operation.getParent() != null || operation.isGlobalTransaction() == false) {
            return;
        }
        IContext context = ((OperationEvent) event).getOperationContext();
        // Rolling back on a throw relies on the Xid stored by onBeforeExecuted; the thrown error
        // itself is not inspected.
        GloabTransactionManager.rollback(context);
    }

    @Override
    public String getEventListenerName() {
        // The listener is identified by its fully qualified class name.
        return GlobalTxBusinessActivityOpListener.class.getName();
    }
}
