package com.icbc.ctp.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icbc.ctp.core.exception.OperationExecuteException;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.core.impl.ParameterType;
import com.icbc.ctp.core.invoker.OPInvoker;
import com.icbc.ctp.core.model.AttributeDefinition;
import com.icbc.ctp.core.model.IComponentDefinition;
import com.icbc.ctp.core.model.IOperationDefinition;
import com.icbc.ctp.core.model.OpStepDefinition;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.test.WebApp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Operations of src/test/webapp/.../contributions/enginetest run from the started webapp through
 * the IoC module operationFactory: each call goes as a message through the OP container.
 */
public class OperationEngineTest {

    private static OpAssemblyFactory factory;

    @BeforeClass
    public static void start() throws Exception {
        WebApp.url();
        factory = (OpAssemblyFactory) FileSystemXmlApplicationContext.get("operationFactory");
    }

    private static Context run(String name, String... keyValues) throws Exception {
        Context ctx = ContextUtil.create();
        for (int i = 0; i < keyValues.length; i += 2) {
            ctx.setValueAt(keyValues[i], keyValues[i + 1]);
        }
        assertEquals("END", factory.createOperation(name).doExecute(ctx));
        return ctx;
    }

    @Test
    public void orderRunsEveryStepKindThroughTheOpContainer() throws Exception {
        // 3 * 50 > 100: the discount branch (service step on module etPricing, rate 0.9)
        assertArrayEquals(new Object[] { 135.0, "ann:135.0", "ANN:135.0" },
                (Object[]) OPInvoker.invokeOp("enginetest.etorder", new Object[] { "3", 50.0, "ann" }));

        // 2 * 2.5 (default price): no discount; the default customer, the variable's default, the
        // sub-operation run in this context (its step reads the op step's reference)
        Context ctx = run("enginetest.etorder", "qty", "2");
        assertEquals(5.0, ctx.get("total"));
        assertEquals("guest:5.0", ctx.get("label"));
        assertEquals("GUEST:5.0", ctx.get("shout"));
        assertEquals("plain", ctx.get("route"));
        // a long variable without a default starts at 0, as the other number types
        assertEquals(0L, ctx.get("lines"));
        assertEquals("stamped by pricing", ctx.get("stamp"));
        assertEquals(Boolean.TRUE, ctx.get("calcRan"));
        assertEquals("OPExecuteContainer0000", ctx.get("_CONTAINER_TMP_HOUSE"));
        assertEquals(8, factory.createOperation("enginetest.etorder").getMaxParallel());
    }

    @Test
    public void stepErrorsRouteByCode() throws Exception {
        // qty is a must-input of the check step: ET-NOQTY has its own entry, ET-BADQTY takes the
        // entry without a code
        assertEquals("qty missing", run("enginetest.etorder").get("label"));
        assertEquals("qty not accepted", run("enginetest.etorder", "qty", "-1").get("label"));
    }

    @Test
    public void subOperationErrorTakesTheEntryWithoutCode() throws Exception {
        Context ctx = run("enginetest.etsubfail");
        assertEquals("fallback", ctx.get("route"));
        assertEquals(3.5, ctx.get("each"));
        assertEquals(1.0, ctx.get("rest"));
    }

    @Test
    public void failingStepRunsTheExceptionOperationOrFailsTheOperation() throws Exception {
        assertEquals("rescued", run("enginetest.etfail").get("label"));
        try {
            run("enginetest.etbroken");
            fail();
        } catch (OperationExecuteException e) {
            // the code of the innermost failure
            assertEquals("ET-FAIL", e.getErrorCode());
        }
    }

    @Test
    public void mapInputDefaultIsMergedAnewOnEveryCall() throws Exception {
        // the default mode=plain under each caller's own map; no entries of an earlier call
        Map<String, Object> expected = new HashMap<String, Object>();
        expected.put("mode", "plain");
        for (String key : new String[] { "a", "b" }) {
            Context ctx = ContextUtil.create();
            ctx.setValueAt("opts", new HashMap<String, Object>(Collections.singletonMap(key, "1")));
            assertEquals("END", factory.createOperation("enginetest.etopts").doExecute(ctx));
            expected.put(key, "1");
            assertEquals(expected, ctx.get("opts"));
            expected.remove(key);
        }
    }

    @Test
    public void quotedSourceIsALiteralEvenALoneQuote() throws Exception {
        // as the src 'qty missing' of etorder's step missing
        assertEquals("'", ContextUtil.create().getValueAt("'"));
    }

    @Test
    public void legacyOperationRunsOnItsData() throws Exception {
        Operation op = factory.createOperation("enginetest.etlegacy");
        assertTrue(op instanceof com.icbc.cte.base.CTEOperation);
        assertEquals("hello", run("enginetest.etlegacy").get("reply"));
        assertNotNull(factory.getDefManager().getDefinition("enginetest.etlegacy"));
    }

    @Test
    public void opStepKeepsItsAttributes() throws Exception {
        // the check step of etorder declares the attribute limit
        IOperationDefinition def = (IOperationDefinition) factory.getDefManager().getDefinition("enginetest.etorder");
        for (IComponentDefinition step : def.getOpsteps()) {
            if ("check".equals(step.getId())) {
                AttributeDefinition attr = ((OpStepDefinition) step).getAttributes().get(0);
                assertEquals("limit", attr.getName());
                assertEquals("99", attr.getValue());
                return;
            }
        }
        fail("no step check");
    }

    @Test
    public void primitiveArrayTypeTakesTheGivenSize() throws Exception {
        assertEquals(3, ((int[]) ParameterType.whichType("primitive:int[]").newArrayTypeObject(3)).length);
    }
}
