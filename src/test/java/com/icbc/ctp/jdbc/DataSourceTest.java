package com.icbc.ctp.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.jdbc.reader.procedure.ProcedureDefinition;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Data sources as modules of the started platform: their choice by name, their hosts, and the
 * callback of procedures that return dynamic result sets.
 */
public class DataSourceTest {

    private static JDBCTemplate template;

    @BeforeClass
    public static void start() throws Exception {
        JdbcTestSupport.start();
        template = (JDBCTemplate) FileSystemXmlApplicationContext.get("jdbcTemplate");
    }

    private static ProcedureDefinition definition(String id) throws Exception {
        return (ProcedureDefinition) template.getDbDefinitionManager().getDefine().get(id);
    }

    @Test
    public void dataSourcesAreFoundByName() throws Exception {
        DataSource ds = (DataSource) FileSystemXmlApplicationContext.get("ORACLEJDBC");
        assertSame(ds, template.getDataSource());
        assertSame(ds, template.getDataSource("ORACLEJDBC"));
        assertNull(template.getDataSource("jdbcTemplate"));
        assertEquals("127.0.0.1", DataSourceIpManager.getInstance().getDataSourceIp(ContextUtil.create(), definition("qryCust")));

        Context ctx = ContextUtil.create();
        ctx.put("city", "Paris");
        try {
            ProcedureExecutor.execProcedure("qryCustNowhere", ctx);
            fail("the data source noSuchDb does not exist");
        } catch (TranFailException e) {
            assertEquals("persistence4ctp-0003", e.getErrorCode());
        }
    }

    @Test
    public void tdProcedureReturnsResultSets() throws Exception {
        JdbcTestSupport.startMariaDb();
        Context ctx = ContextUtil.create();
        ctx.put("city", "Paris");
        OpAssemblyFactory.getInstance().createOperation("jdbc.qrytdcust").doExecute(ctx);
        assertEquals("0", ctx.get("retCode"));
        assertEquals("{total=200.50, count=2}", ctx.get("summary").toString());
        assertEquals("[{amount=120.50, name=Alice, id=1}, {amount=80.00, name=Bob, id=2}]", ctx.get("custs").toString());

        ctx = ContextUtil.create();
        ctx.put("city", "");
        OpAssemblyFactory.getInstance().createOperation("jdbc.qrytdcust").doExecute(ctx);
        assertEquals("-1", ctx.get("_transFlag"));
        assertEquals("TEST-0002", ctx.get("errorCode"));
    }
}
