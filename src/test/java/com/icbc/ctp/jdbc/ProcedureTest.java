/*
 * Runs procedures through ProcedureExecutor.execProcedure, which returns an int code. Each result
 * is checked against the context entries _transFlag, errorCode and CTPException. A separate
 * connection from JdbcTestSupport.query counts rows, to see what was committed or rolled back.
 * cust builds one input row with city Oslo and its numbers as text, and each test uses its own
 * ids.
 */
package com.icbc.ctp.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.test.WebApp;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the procedure steps rest on, for procedures of src/test/webapp/.../jdbc/cust.cql run
 * through the started platform's jdbcTemplate module: input binding, return codes with rollback,
 * batches in one transaction, CSV output.
 */
public class ProcedureTest {

    @BeforeClass
    public static void start() throws Exception {
        JdbcTestSupport.start();
    }

    private static Map<String, Object> cust(int id, String name, String amount) {
        Map<String, Object> c = new HashMap<String, Object>();
        c.put("id", String.valueOf(id));
        c.put("name", name);
        c.put("city", "Oslo");
        c.put("amount", amount);
        return c;
    }

    private static String countOf(int id) throws Exception {
        return JdbcTestSupport.query("select count(*) from ctp_test.cust where id = ?", id);
    }

    @Test
    public void typedInputIsBound() throws Exception {
        Context ctx = ContextUtil.create();
        ctx.put("city", "Beijing");
        assertEquals(0, ProcedureExecutor.execProcedure("qryCustTyped", ctx));
        assertEquals("[{id=3}]", ctx.get("custs").toString());
    }

    @Test
    public void errorCodeIsReportedAndRolledBack() throws Exception {
        Context ctx = ContextUtil.create();
        ctx.put("cust", cust(41, "Neg", "-5"));
        // The negative amount yields code 3, TEST-0003 and a TranFailException carrying the
        // procedure's message, and id 41 is not stored.
        assertEquals(3, ProcedureExecutor.execProcedure("addCust", ctx));
        assertEquals("-1", ctx.get("_transFlag"));
        assertEquals("TEST-0003", ctx.get("errorCode"));
        assertTrue(((TranFailException) ctx.get("CTPException")).getMessage().contains("amount must not be negative"));
        assertEquals("0", countOf(41));

        // The same context, with a valid row, then commits normally.
        ctx.put("cust", cust(42, "Pos", "5"));
        assertEquals(0, ProcedureExecutor.execProcedure("addCust", ctx));
        assertEquals("1", countOf(42));
    }

    @Test
    public void intReturnCodeIsRead() throws Exception {
        Context ctx = ContextUtil.create();
        ctx.put("city", "Paris");
        assertEquals(0, ProcedureExecutor.execProcedure("countCust", ctx));
        assertEquals("2", ctx.get("custCount"));

        ctx.put("city", "");
        // An empty city makes the procedure's own return code, 2, the result of execProcedure,
        // with TEST-0002 set.
        assertEquals(2, ProcedureExecutor.execProcedure("countCust", ctx));
        assertEquals("TEST-0002", ctx.get("errorCode"));
    }

    @Test
    public void batchRunsEachElementInOneTransaction() throws Exception {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(cust(51, "A", "1"));
        list.add(cust(52, "B", "2"));
        Context ctx = ContextUtil.create();
        ctx.put("custList", list);
        ProcedureExecutor.execProcedure("addCusts", ctx);
        assertEquals("1", countOf(52));

        list.clear();
        list.add(cust(53, "C", "1"));
        // Id 53 is valid but id 54 is not. Unlike a single call, the failing batch throws, and id
        // 53 is gone too.
        list.add(cust(54, "D", "-1"));
        try {
            ProcedureExecutor.execProcedure("addCusts", ctx);
            fail("a failed element must fail the batch");
        } catch (TranFailException e) {
            // rolled back as a whole
        }
        assertEquals("0", countOf(53));
    }

    @Test
    public void batchWhoseListCannotBeReadEndsItsTransaction() throws Exception {
        Context ctx = ContextUtil.create();
        try {
            // With no custList in the context, the list cannot be read and the batch throws.
            ProcedureExecutor.execProcedure("addOrderCusts", ctx);
            fail("there is no order to take the list from");
        } catch (TranFailException e) {
            // expected
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(cust(55, "E", "1"));
        ctx.put("custList", list);
        // The next batch on the same context still commits, which is what the test name's "ends
        // its transaction" refers to.
        ProcedureExecutor.execProcedure("addCusts", ctx);
        assertEquals("1", countOf(55));
    }

    @Test
    public void listSaveToFileWritesCsv() throws Exception {
        Context ctx = ContextUtil.create();
        ctx.put("city", "Paris");
        assertEquals(0, ProcedureExecutor.execProcedure("qryCustFile", ctx));
        File csv = new File((String) ctx.get("fileName"));
        // The CSV lands in the webapp directory under a name that starts with custs.
        assertEquals(WebApp.dir().getCanonicalFile(), csv.getParentFile().getCanonicalFile());
        assertTrue(csv.getName(), csv.getName().startsWith("custs"));
        // The file is read as GBK, with \r stripped so that line endings do not matter. Amounts
        // are written with two decimals.
        assertEquals("ID,NAME,AMOUNT\n1,Alice,120.50\n2,Bob,80.00\n",
                new String(Files.readAllBytes(csv.toPath()), "GBK").replace("\r", ""));
    }

    @Test
    public void listSaveToFileQuotesValuesWithCommasOrQuotes() throws Exception {
        Context ctx = ContextUtil.create();
        Map<String, Object> c = cust(61, "Lee, \"Ann\"", "5");
        // Lima makes this row the only match for the query that follows.
        c.put("city", "Lima");
        ctx.put("cust", c);
        assertEquals(0, ProcedureExecutor.execProcedure("addCust", ctx));
        ctx.put("city", "Lima");
        assertEquals(0, ProcedureExecutor.execProcedure("qryCustFile", ctx));
        // A value containing a comma and quotes is wrapped in quotes, with each inner quote
        // doubled.
        assertEquals("ID,NAME,AMOUNT\n61,\"Lee, \"\"Ann\"\"\",5.00\n",
                new String(Files.readAllBytes(new File((String) ctx.get("fileName")).toPath()), "GBK").replace("\r", ""));
    }
}
