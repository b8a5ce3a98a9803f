package com.icbc.ctp.dtp;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.IOpStepCancel;
import com.icbc.ctp.core.impl.OperationStep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Step classes of the operations under src/test/webapp/.../contributions/gtxtest; each step and
 * each cancel writes what it did to the journal.
 */
public final class GtxSteps {

    /** What the steps and their cancels did, in order. */
    public static final List<String> JOURNAL = Collections.synchronizedList(new ArrayList<String>());

    private GtxSteps() {
    }

    /** Java step class, and the target of the java cancel operations. */
    public static class Account {

        public String debit(String acct, int amount) {
            JOURNAL.add("debit " + acct + " " + amount);
            return acct + "-" + amount;
        }

        public String credit(String acct, int amount) {
            JOURNAL.add("credit " + acct + " " + amount);
            return acct + "+" + amount;
        }

        public void undo(String what, String acct, Object amount) {
            JOURNAL.add("undo " + what + " " + acct + " " + amount);
        }
    }

    /** Op step that reserves its item; its cancel releases the item it wrote to the context. */
    public static class Reserve extends OperationStep implements IOpStepCancel {

        @Override
        protected int execute(IContext context) throws TranFailException {
            Object item = getInputValue(context, "item");
            JOURNAL.add("reserve " + item);
            context.setValueAt("reserved", item);
            return 0;
        }

        public void cancel(IContext context) {
            try {
                JOURNAL.add("release " + context.getValueAt("reserved"));
            } catch (TranFailException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Op step that always fails with the code GTX-FAIL. */
    public static class Fail extends OperationStep {

        @Override
        protected int execute(IContext context) throws TranFailException {
            throw new TranFailException("GTX-FAIL", "failed on purpose");
        }
    }
}
