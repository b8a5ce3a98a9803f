/*
 * Checks that the configured listener chains fire around an operation and its steps. Two recorders
 * append to one shared list. StepRecorder logs each step before and after it runs, and because it
 * is interrupting it can refuse a step by throwing. OpRecorder logs when each operation starts and
 * when it fails. The test adds both recorders to their chains, runs enginetest.etorder twice and
 * compares the recorded sequences, then removes the recorders in finally so the chains are left as
 * configured.
 */
package com.icbc.ctp.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icbc.ctp.core.IComponent;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.event.impl.AbstractOpStepListener;
import com.icbc.ctp.event.impl.AbstractOperationListener;
import com.icbc.ctp.event.impl.GenericEventBroadcaster;
import com.icbc.ctp.event.impl.ListenerChain;
import com.icbc.ctp.event.impl.OperationLogListener;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.test.WebApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The listener chains of engine-modules.xml fire on an operation run from the started webapp.
 */
public class ListenerChainTest {

    /**
     * Static and shared by both recorders, so their entries interleave in run order; it is cleared
     * between the two runs.
     */
    private static final List<String> events = new ArrayList<String>();

    /** Records the step events; interrupting, it can stop a step. */
    public static class StepRecorder extends AbstractOpStepListener implements IInterruptEventListener {

        /**
         * Id of the step to refuse; when null, no step is refused.
         */
        String failOn;

        public String getEventListenerName() {
            return "step recorder";
        }

        /**
         * Returning true is what lets the exception thrown in onBeforeExecuted stop the run.
         */
        public boolean isInterrupt() {
            return true;
        }

        public void onBeforeExecuted(IOpStepEvent event) throws EventHandledException {
            String id = ((IComponent) event.getOpStep()).getId();
            events.add("before " + id);
            // Thrown before the step runs, so no 'after' entry follows a refused step.
            if (id.equals(failOn)) {
                throw new EventHandledException("ET-LISTENER", "refused");
            }
        }

        public void onAfterExecuted(IOpStepEvent event) {
            events.add("after " + ((IComponent) event.getOpStep()).getId());
        }

        public void onExecuteThrowing(IOpStepEvent event) {
        }
    }

    /** Records the operation events. */
    public static class OpRecorder extends AbstractOperationListener {

        public String getEventListenerName() {
            return "op recorder";
        }

        public void onBeforeExecuted(IOperationEvent event) {
            // Nested operations are logged as well: etlabel and etstamp appear inside the steps
            // that call them.
            events.add("op " + ((Operation) event.getOperation()).getType());
        }

        public void onAfterExecuted(IOperationEvent event) {
        }

        public void onExecuteThrowing(IOperationEvent event) {
            events.add("failed " + ((Operation) event.getOperation()).getType());
        }
    }

    private static ListenerChain chain(String name) {
        // Linear search by name; a missing chain fails the test with an AssertionError.
        for (ListenerChain c : GenericEventBroadcaster.getInstance().getChains()) {
            if (c.getChainName().equals(name)) {
                return c;
            }
        }
        throw new AssertionError("no chain " + name);
    }

    @Test
    public void configuredChainsFireOnARun() throws Exception {
        // Called for its effect of starting the webapp, which builds the chains.
        WebApp.url();
        assertEquals(Arrays.asList("opListenerChain", "opStepListenerChain", "procedureListenerChain",
                "multiProcedureListenerChain", "sessionListenerChain", "flowListenerChain"), names());
        // The configured first listener of opListenerChain is OperationLogListener; the recorder
        // added below comes after it.
        assertTrue(chain("opListenerChain").getListeners().get(0) instanceof OperationLogListener);

        StepRecorder steps = new StepRecorder();
        OpRecorder ops = new OpRecorder();
        chain("opStepListenerChain").getListeners().add(steps);
        chain("opListenerChain").getListeners().add(ops);
        OpAssemblyFactory factory = (OpAssemblyFactory) FileSystemXmlApplicationContext.get("operationFactory");
        try {
            Context ctx = ContextUtil.create();
            ctx.setValueAt("qty", "2");
            factory.createOperation("enginetest.etorder").doExecute(ctx);
            // Step stamp is entered twice, once in etorder and once in the nested etstamp, and
            // each entry gets its own 'after'.
            assertEquals(Arrays.asList("op enginetest.etorder", "before check", "after check", "before calc",
                    "after calc", "before label", "op enginetest.etlabel", "before make", "after make", "after label",
                    "before shout", "after shout", "before stamp", "op enginetest.etstamp", "before stamp",
                    "after stamp", "after stamp"), events);
            // OperationLogListener's start time
            assertTrue(ctx.get("_op_start_time") instanceof Long);

            // an interrupting listener's failure stops the operation
            events.clear();
            // Refusing calc: check completes, calc is refused before it runs, and the operation's
            // failure is logged before the exception reaches the caller.
            steps.failOn = "calc";
            ctx = ContextUtil.create();
            ctx.setValueAt("qty", "2");
            try {
                factory.createOperation("enginetest.etorder").doExecute(ctx);
                throw new AssertionError("the listener did not stop the run");
            } catch (Exception e) {
                // The exception that reaches the caller carries the listener's code ET-LISTENER.
                assertEquals("ET-LISTENER", ((com.icbc.cte.base.CTEException) e).getErrorCode());
            }
            assertEquals(Arrays.asList("op enginetest.etorder", "before check", "after check", "before calc",
                    "failed enginetest.etorder"), events);
        } finally {
            // Removed so the shared chains return to their configured listeners for later tests.
            chain("opStepListenerChain").getListeners().remove(steps);
            chain("opListenerChain").getListeners().remove(ops);
        }
    }

    private static List<String> names() {
        List<String> names = new ArrayList<String>();
        for (ListenerChain c : GenericEventBroadcaster.getInstance().getChains()) {
            names.add(c.getChainName());
        }
        return names;
    }
}
