/*
 * Chooses the distributed-transaction atomic action that fits a step's runtime type, and returns
 * null when the step gets none. The checks run in a fixed order: JavaStep, then ServiceStep, then
 * the cancel interface, and only after those a plain OperationStep. An OperationStep gets an
 * action only when its step type is the outbound step class. The ServiceStep and outbound actions
 * are created by class name through ClassUtil, so their classes are resolved only at run time.
 */
package com.icbc.ctp.core.globaltx;

import com.icbc.ctp.core.IComponent;
import com.icbc.ctp.core.IOpStepCancel;
import com.icbc.ctp.core.globaltx.action.JavaStepAtomicAction;
import com.icbc.ctp.core.globaltx.action.OpStepAtomicAction;
import com.icbc.ctp.core.impl.JavaStep;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.core.impl.ServiceStep;
import com.icbc.ctp.framework.dtp.IAtomicAction;
import com.icbc.ctp.utility.ClassUtil;

public class AtomicActionProvider {

    /**
     * Compared with the value of OperationStep.getOpStepType to recognise outbound steps.
     */
    public static final String OutboundOpStepName = "com.icbc.ctp.components.opstep.OutboundOpStep";

    /**
     * Instantiated reflectively for outbound steps, and also matched by name in
     * isOutboundOpStepAtomicAction.
     */
    public static final String OutboundOpStepAtomicActionName = "com.icbc.ctp.access.outbound.impl.handler.OutboundOpStepAtomicAction";

    public static final String ServiceStepAtomicActionName = "com.icbc.ctp.service.invoker.ServiceStepAtomicAction";

    /**
     * 返回对应类型的原子动作类型.
     */
    public static IAtomicAction getAtomicAction(IComponent step) {
        IAtomicAction atomicAction = null;

        if (step instanceof JavaStep) {
            atomicAction = new JavaStepAtomicAction();
        } else if (step instanceof ServiceStep) {
            try {
                atomicAction = (IAtomicAction) ClassUtil.newInstance(ServiceStepAtomicActionName,
                        new Object[] {});
            } catch (Exception e) {
                // Reflection failures are rethrown unchecked, so a missing action class aborts the
                // caller instead of yielding null.
                throw new RuntimeException(e);
            }
        } else if (step instanceof IOpStepCancel) {
            // This branch comes before the OperationStep check, so a step that implements
            // IOpStepCancel gets this action and never reaches the outbound-type test.
            atomicAction = new OpStepAtomicAction();
        } else if (step instanceof OperationStep) {
            OperationStep operationStep = (OperationStep) step;
            String opStepType = operationStep.getOpStepType(operationStep);
            if (OutboundOpStepName.equals(opStepType)) {
                try {
                    atomicAction = (IAtomicAction) ClassUtil.newInstance(
                            OutboundOpStepAtomicActionName, new Object[] {});
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

        }

        // Null when no branch matched, for example an OperationStep whose type is not the outbound
        // class; the step listener then skips enlistment.
        return atomicAction;
    }

    public static boolean isOutboundOpStepAtomicAction(IAtomicAction action) {
        // Matches on the exact class name, so a subclass of the outbound action is not recognised;
        // the action must be non-null.
        return action.getClass().getName().equals(OutboundOpStepAtomicActionName);
    }

}
