/*
 * Runs procedures that return dynamic result sets against the MariaDB data source. Some run
 * through the jdbc.qrytdcust operation and some directly through ProcedureExecutor.execProcedure
 * with qryCustMinTd. Each test first calls startMariaDb, and the results are read back from the
 * context keys custs and summary.
 */
package com.icbc.ctp.jdbc;

import static org.junit.Assert.assertEquals;

import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.core.impl.ContextUtil;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Data sources as modules of the started platform: the callback of procedures that return dynamic
 * result sets.
 */
public class DataSourceTest {

    @BeforeClass
    public static void start() throws Exception {
        JdbcTestSupport.start();
    }

    @Test
    public void tdProcedureReturnsResultSets() throws Exception {
        // After the first call in the JVM, start only reaches the webapp; this then checks that
        // the MARIADB data source answers.
        JdbcTestSupport.startMariaDb();
        Context ctx = ContextUtil.create();
        ctx.put("city", "Paris");
        OpAssemblyFactory.getInstance().createOperation("jdbc.qrytdcust").doExecute(ctx);
        assertEquals("0", ctx.get("retCode"));
        assertEquals("{total=200.50, count=2}", ctx.get("summary").toString());
        assertEquals("[{amount=120.50, name=Alice, id=1}, {amount=80.00, name=Bob, id=2}]", ctx.get("custs").toString());

        ctx = ContextUtil.create();
        ctx.put("city", "");
        // With an empty city the operation does not throw. It reports the failure in the context
        // as _transFlag -1 with errorCode TEST-0002.
        OpAssemblyFactory.getInstance().createOperation("jdbc.qrytdcust").doExecute(ctx);
        assertEquals("-1", ctx.get("_transFlag"));
        assertEquals("TEST-0002", ctx.get("errorCode"));
    }

    @Test
    public void tdKeyedListWithoutRowsLeavesTheNextResultSetToTheNextEntry() throws Exception {
        JdbcTestSupport.startMariaDb();
        Context ctx = ContextUtil.create();
        ctx.put("min", "100");
        assertEquals(0, ProcedureExecutor.execProcedure("qryCustMinTd", ctx));
        assertEquals(2, ((List<?>) ctx.get("custs")).size());

        ctx.put("min", "1000");
        // A minimum of 1000 matches no rows, so custs is an empty list. The summary is still read
        // from the result set that follows, giving total empty and count 0.
        assertEquals(0, ProcedureExecutor.execProcedure("qryCustMinTd", ctx));
        assertEquals(0, ((List<?>) ctx.get("custs")).size());
        assertEquals("{total=, count=0}", String.valueOf(ctx.get("summary")));
    }

    @Test
    public void tdTrimmedUntypedNumberInputIsBound() throws Exception {
        JdbcTestSupport.startMariaDb();
        Context ctx = ContextUtil.create();
        // The input is an Integer rather than text, and it is bound just the same.
        ctx.put("min", Integer.valueOf(100));
        assertEquals(0, ProcedureExecutor.execProcedure("qryCustMinTd", ctx));
        assertEquals(2, ((List<?>) ctx.get("custs")).size());
        assertEquals("{total=420.75, count=2}", ctx.get("summary").toString());
    }
}
