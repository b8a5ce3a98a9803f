/*
 * Runs operations of the gtxtest contributions through the operationFactory bean. Each test checks
 * both the calls the steps made, read from GtxSteps.JOURNAL, and the rows left in the activity,
 * action, history and reversed tables for the operation's xid. Every test builds a transfer
 * context with from, to, amount and item. After the run, it reads the xid that the run left in the
 * context under _global_transaction_xid and queries the tables with it. The journal is static and
 * shared, so it is cleared before every test and again between two runs inside one test.
 */
package com.icbc.ctp.dtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.exception.OperationExecuteException;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.framework.dtp.Xid;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.jdbc.JdbcTestSupport;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Operations of src/test/webapp/.../contributions/gtxtest marked globalTransaction="true", run from
 * the started webapp: the listeners of the shipped chains begin, enlist, commit or roll back the
 * business activity, recorded in PostgreSQL through DefaultTransactionDataStore.
 */
public class GlobalTransactionTest {

    /**
     * Fetched once from the application context after JdbcTestSupport.start() has run.
     */
    private static OpAssemblyFactory factory;

    @BeforeClass
    public static void start() throws Exception {
        JdbcTestSupport.start();
        factory = (OpAssemblyFactory) FileSystemXmlApplicationContext.get("operationFactory");
    }

    @Before
    public void clearJournal() {
        // JOURNAL is static, so without this the entries of an earlier test would break the
        // toString comparisons.
        GtxSteps.JOURNAL.clear();
    }

    private static Context transfer() throws Exception {
        // All values are strings; the amount 30 appears in the journal through the int parameter
        // of debit and credit.
        Context ctx = ContextUtil.create();
        ctx.setValueAt("from", "A1");
        ctx.setValueAt("to", "B2");
        ctx.setValueAt("amount", "30");
        ctx.setValueAt("item", "seat-7");
        return ctx;
    }

    /** index:step:status:action class of the actions of the table, in order. */
    private static String actions(String table, String xid) throws Exception {
        // regexp_replace strips everything up to the last dot, leaving the simple class name.
        // opstepid, status and that name are joined with colons, and the rows with commas in
        // actionindex order.
        return JdbcTestSupport.query("select string_agg(opstepid || ':' || status || ':'"
                + " || regexp_replace(actionclass, '.*[.]', ''), ',' order by actionindex) from " + table
                + " where xid = ?", xid);
    }

    private static String count(String sql, Object... args) throws Exception {
        // The argument follows from, so it carries the table and any where clause; args fill its
        // placeholders.
        return JdbcTestSupport.query("select count(*) from " + sql, args);
    }

    @Test
    public void stepsThatSucceedCommitTheActivity() throws Exception {
        Context ctx = transfer();
        // The journal shows each step ran once, in order, and creditRef holds what credit
        // returned, B2+30.
        assertEquals("END", factory.createOperation("gtxtest.gtxcommit").doExecute(ctx));
        assertEquals("[debit A1 30, reserve seat-7, credit B2 30]", GtxSteps.JOURNAL.toString());
        assertEquals("B2+30", ctx.get("creditRef"));

        String xid = ((Xid) ctx.get("_global_transaction_xid")).getId();
        // The committed activity lands in ctp_dtp_activity_his with status 1. All three actions,
        // java and op steps alike, land there with status 2.
        assertEquals("1", JdbcTestSupport.query("select status from ctp_dtp_activity_his where xid = ?", xid));
        assertEquals("debit:2:JavaStepAtomicAction,reserve:2:OpStepAtomicAction,credit:2:JavaStepAtomicAction",
                actions("ctp_dtp_action_his", xid));
        // No row stays in the running tables once the activity has ended.
        assertEquals("0", count("ctp_dtp_activity where xid = ?", xid));
        assertEquals("0", count("ctp_dtp_action where xid = ?", xid));

        // as a sub-operation in a context of its own, the activity still ends
        String active = count("ctp_dtp_action where opname = 'gtxtest.gtxcommit'");
        String ended = count("ctp_dtp_action_his where opname = 'gtxtest.gtxcommit'");
        GtxSteps.JOURNAL.clear();
        // gtxouter runs gtxcommit as a sub-operation in its own context; the journal shows the
        // same three steps.
        assertEquals("END", factory.createOperation("gtxtest.gtxouter").doExecute(transfer()));
        assertEquals("[debit A1 30, reserve seat-7, credit B2 30]", GtxSteps.JOURNAL.toString());
        assertEquals(active, count("ctp_dtp_action where opname = 'gtxtest.gtxcommit'"));
        assertEquals(Integer.parseInt(ended) + 3,
                Integer.parseInt(count("ctp_dtp_action_his where opname = 'gtxtest.gtxcommit'")));
    }

    @Test
    public void failingStepRollsBackTheEnlistedStepsInReverse() throws Exception {
        Context ctx = transfer();
        try {
            factory.createOperation("gtxtest.gtxrollback").doExecute(ctx);
            fail("the fail step fails the operation");
        } catch (OperationExecuteException e) {
            // The GTX-FAIL code thrown by the Fail step surfaces as the operation's error code.
            assertEquals("GTX-FAIL", e.getErrorCode());
        }
        // the op step's own cancel, then the java cancel with its inputs by name, default and src
        assertEquals("[debit A1 30, reserve seat-7, release seat-7, undo debit A1 30]", GtxSteps.JOURNAL.toString());

        String xid = ((Xid) ctx.get("_global_transaction_xid")).getId();
        assertEquals("2", JdbcTestSupport.query("select status from ctp_dtp_reversed_activity where xid = ?", xid));
        // Only debit and reserve were enlisted before the failure; both reach the history with
        // status 3, and credit never ran.
        assertEquals("debit:3:JavaStepAtomicAction,reserve:3:OpStepAtomicAction", actions("ctp_dtp_action_his", xid));
        assertEquals("0", count("ctp_dtp_activity_his where xid = ?", xid));
        assertEquals("0", count("ctp_dtp_activity where xid = ?", xid));
    }

    /** A procedure step that answers an error code ends the operation normally; the activity rolls back all the same. */
    @Test
    public void procedureErrorCodeRollsBackTheActivity() throws Exception {
        Context ctx = transfer();
        Map<String, Object> cust = new HashMap<String, Object>();
        // The cust map is the procedure step's input; the test expects the answer TEST-0003 for
        // these values.
        cust.put("id", "61");
        cust.put("name", "Neg");
        cust.put("city", "Oslo");
        cust.put("amount", "-5");
        ctx.put("cust", cust);
        factory.createOperation("gtxtest.gtxprocfail").doExecute(ctx);
        // The error code lands in the context instead of an exception, yet both debit and credit
        // are undone, in reverse order.
        assertEquals("TEST-0003", ctx.get("errorCode"));
        assertEquals("[debit A1 30, credit B2 30, undo credit B2 30, undo debit A1 30]", GtxSteps.JOURNAL.toString());

        String xid = ((Xid) ctx.get("_global_transaction_xid")).getId();
        assertEquals("2", JdbcTestSupport.query("select status from ctp_dtp_reversed_activity where xid = ?", xid));
        assertEquals("0", count("ctp_dtp_activity where xid = ?", xid));
        // No row with id 61 remains in ctp_test.cust after the rollback.
        assertEquals("0", count("ctp_test.cust where id = ?", 61));
    }

    @Test
    public void globalTransactionMayNotHoldALocalTransaction() throws Exception {
        try {
            // Building the operation must fail on its own, before any execution.
            factory.createOperation("gtxtest.gtxlocaltx");
            fail("CORE_00058 expected");
        } catch (CTPRuntimeException e) {
            // the model pool builds the operation on first use
            assertEquals(EngineExceptionCode.CORE_00058, ((TranFailException) e.getCause()).getErrorCode());
        }
    }
}
