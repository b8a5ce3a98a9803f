/*
 * Static entry points that drive one distributed-transaction business activity per operation
 * context. begin creates the activity and stores its Xid in the context under
 * "_global_transaction_xid". commit, rollback and enlist read that Xid back and look the activity
 * up again, so they only work after begin has run on the same context. Failures while reading or
 * writing the context become CTPRuntimeException with code CORE_90102.
 */
package com.icbc.ctp.core.globaltx;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;
import com.icbc.ctp.framework.dtp.BusinessActivityManager;
import com.icbc.ctp.framework.dtp.IAtomicAction;
import com.icbc.ctp.framework.dtp.IBusinessActivity;
import com.icbc.ctp.framework.dtp.TransactionContext;
import com.icbc.ctp.framework.dtp.Xid;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.logging.SystemRuntimeDataHelper;
import com.icbc.ctp.utility.Assert;

import java.io.Serializable;

public class GloabTransactionManager {

    /**
     * Begin a local-business-activity.
     */
    public static void begin(IContext context) {
        IBusinessActivity bussinessActivity = BusinessActivityManager.createBussinessActivity();
        Xid xid = bussinessActivity.getXid();
        try {
            // The stored Xid is the only link between this call and later commit, rollback and
            // enlist calls on the same context.
            context.setValueAt("_global_transaction_xid", xid);
        } catch (ContextEvaluateException ex) {
            throw new CTPRuntimeException(EngineExceptionCode.CORE_90102,
                    "transaction begin exception.", ex);
        }

        SystemRuntimeDataHelper requestContext = SystemRuntimeDataHelper.getCurInstance();
        // When the current request carries a transaction id, it is attached to the activity as
        // property Ext0, and this happens before begin.
        if (requestContext != null && requestContext.getTransactionId() != null) {
            bussinessActivity.addProperty("Ext0",
                    requestContext.getTransactionId());
        }
        // The activity is begun only after the Xid has been stored, so a failed context write
        // leaves the activity created but never begun.
        bussinessActivity.begin();
    }

    /**
     * Commit current local-business-activity.
     */
    public static void commit(IContext context) {
        Xid xid;
        try {
            xid = (Xid) context.getValueAt("_global_transaction_xid");
        } catch (ContextEvaluateException ex) {
            throw new CTPRuntimeException(EngineExceptionCode.CORE_90102,
                    "transaction commit exception.", ex);
        }
        // The activity is looked up by Xid rather than held in a field, so the class keeps no
        // state of its own between calls.
        IBusinessActivity bussinessActivity = BusinessActivityManager.getBussinessActivity(xid);
        bussinessActivity.commit();
    }

    /**
     * Rollback current local-business-activity.
     */
    public static void rollback(IContext context) {
        Xid xid;
        try {
            xid = (Xid) context.getValueAt("_global_transaction_xid");
        } catch (ContextEvaluateException ex) {
            throw new CTPRuntimeException(EngineExceptionCode.CORE_90102,
                    "transaction rollback exception.", ex);
        }
        IBusinessActivity bussinessActivity = BusinessActivityManager.getBussinessActivity(xid);
        bussinessActivity.rollback();
    }

    /**
     * Enlist atomic-action in current local-business-activity.
     */
    public static void enlist(IContext context, IAtomicAction atomicAction) {
        Xid xid;
        try {
            xid = (Xid) context.getValueAt("_global_transaction_xid");
        } catch (ContextEvaluateException ex) {
            throw new CTPRuntimeException(EngineExceptionCode.CORE_90102,
                    "transaction enlist exception.", ex);
        }
        // Enlisting without a prior begin on this context fails here, before anything is enlisted.
        Assert.isNotNull(xid, "Xid must be not null.");

        TransactionContext tc = new TransactionContext();
        // The whole context becomes the action's begin-business data, so the context object must
        // implement Serializable or this cast throws ClassCastException.
        tc.setBeginBussinessData((Serializable) context);

        // The transaction context is attached to the action before enlisting, so the activity
        // receives the action fully prepared.
        atomicAction.setTransactionContext(tc);
        IBusinessActivity activity = BusinessActivityManager.getBussinessActivity(xid);
        activity.enlist(atomicAction);
    }

}
