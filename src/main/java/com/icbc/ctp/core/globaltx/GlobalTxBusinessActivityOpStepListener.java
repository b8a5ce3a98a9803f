/*
 * Step-level listener that, just before each step of a top-level, globally transacted operation
 * runs, enlists an atomic action for that step in the current business activity.
 * AtomicActionProvider picks the action type, and steps without a matching action are not
 * enlisted. Only onBeforeExecuted does any work; the after and throwing callbacks are empty.
 */
package com.icbc.ctp.core.globaltx;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IComponent;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.event.IOpStepEvent;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.event.impl.AbstractOpStepListener;
import com.icbc.ctp.framework.dtp.IAtomicAction;
import com.icbc.ctp.utility.UUIDUtil;

public class GlobalTxBusinessActivityOpStepListener extends AbstractOpStepListener {

    @Override
    public void onAfterExecuted(IOpStepEvent event) throws EventHandledException {

    }

    @Override
    public void onBeforeExecuted(IOpStepEvent event) throws EventHandledException {
        Operation operation = (Operation) event.getOperation();

        // Operation 开启全局事务，且 operation 是顶层调用才做原子动作登记.
        if (operation.isGlobalTransaction() == false || operation.getParent() != null) {
            return;
        }

        IComponent opStep = (IComponent) event.getOpStep();
        // 根据opstep类型获取对应的原子动作, 无对应类型则不登记
        IAtomicAction atomicAction = AtomicActionProvider.getAtomicAction(opStep);
        if (atomicAction == null) {
            return;
        }

        // Each action records the operation type, the step id and a fresh UUID serial number, so
        // repeated runs of the same step are told apart.
        atomicAction.setOpName(operation.getType());
        atomicAction.setOpStepId(opStep.getId());
        atomicAction.setActionSerialNo(UUIDUtil.getUUID());

        if (AtomicActionProvider.isOutboundOpStepAtomicAction(atomicAction)) {
            // Outbound actions carry the marker Ext1 = "2" and the step's outboundID input as
            // Ext2; Ext2 stays null if reading that input throws TranFailException.
            atomicAction.getExtProperties().put("Ext1", "2");
            OperationStep outboundOpStep = (OperationStep) opStep;
            String outboundID = null;
            try {
                outboundID = (String) outboundOpStep.getInputValue(event.getContext(), "outboundID");
            } catch (TranFailException e) {
                e.printStackTrace();
            }
            atomicAction.getExtProperties().put("Ext2", outboundID);
        }

        // The step event's context must hold the "_global_transaction_xid" entry written at
        // operation begin, or enlist fails its not-null assertion.
        GloabTransactionManager.enlist(event.getContext(), atomicAction);
    }

    @Override
    public void onExecuteThrowing(IOpStepEvent event) {
    }

    @Override
    public String getEventListenerName() {
        return GlobalTxBusinessActivityOpStepListener.class.getName();
    }
}
