/*
 * Runs database operations by name through the platform's OpAssemblyFactory, each on a fresh
 * Context that run builds. Each test checks what the op steps leave in the context or in the
 * tables: SQL batches, a procedure, Excel export from templates the test writes into WebApp.dir(),
 * transactions and a mybatis step. The tables are loaded once per JVM, so rows inserted by one
 * test stay for the tests after it.
 */
package com.icbc.ctp.jdbc;

import static org.junit.Assert.assertEquals;

import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.test.WebApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database op steps in operations of src/test/webapp/.../jdbc, run by the started platform's
 * operation factory.
 */
public class OpStepTest {

    @BeforeClass
    public static void start() throws Exception {
        JdbcTestSupport.start();
    }

    /**
     * Takes alternating keys and values; keys must be Strings, and values may be any object, such
     * as lists of row maps.
     */
    private static Context run(String op, Object... kv) throws Exception {
        Context ctx = ContextUtil.create();
        for (int i = 0; i < kv.length; i += 2) {
            ctx.put((String) kv[i], kv[i + 1]);
        }
        OpAssemblyFactory.getInstance().createOperation(op).doExecute(ctx);
        return ctx;
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void sqlBatch() throws Exception {
        List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
        added.add(row("id", "91", "name", "Ana"));
        added.add(row("id", "92", "name", "Ben"));
        // The first run inserts the two new rows and updates nothing. count is compared through
        // toString, so it may be a number or text.
        Context ctx = run("jdbc.custbatch", "city", "Madrid", "delta", "5", "newCusts", added);
        assertEquals(0, ctx.get("updated"));
        assertEquals(2, ctx.get("inserted"));
        assertEquals("2", ctx.get("count").toString());
        assertEquals("[{amount=0.00, name=Ana, id=91}, {amount=0.00, name=Ben, id=92}]", ctx.get("rows").toString());
        assertEquals("{name=Ben, id=92}", ctx.get("last").toString());

        // This run depends on the first one. With no new rows it reports the two rows just
        // inserted as updated, with a total of 10.00, so the two halves must stay in this order.
        ctx = run("jdbc.custbatch", "city", "Madrid", "delta", "5", "newCusts", new ArrayList<Object>());
        assertEquals(2, ctx.get("updated"));
        assertEquals("10.00", ctx.get("total").toString());
    }

    @Test
    public void procedureStep() throws Exception {
        Context ctx = run("jdbc.qrycust", "city", "Beijing");
        assertEquals("0", ctx.get("_transFlag"));
        assertEquals("[{amount=300.25, name=Chen, id=3}]", ctx.get("custs").toString());
    }

    @Test
    public void excelExportStep() throws Exception {
        // Row 0 holds a label and ${city}, row 1 holds headers, and row 2 holds ${custs.*} cells
        // that expand to one row per item in custs.
        HSSFWorkbook template = new HSSFWorkbook();
        Sheet s = template.createSheet();
        String[][] rows = { { "City", "${city}" }, { "ID", "NAME" }, { "${custs.id}", "${custs.name}" } };
        for (int i = 0; i < rows.length; i++) {
            Row r = s.createRow(i);
            for (int j = 0; j < rows[i].length; j++) {
                r.createCell(j).setCellValue(rows[i][j]);
            }
        }
        // The template is written into the webapp directory, where jdbc.exportcust picks up
        // custs.xls.
        FileOutputStream out = new FileOutputStream(new File(WebApp.dir(), "custs.xls"));
        template.write(out);
        out.close();
        Context ctx = run("jdbc.exportcust", "city", "Paris");
        Sheet sheet = ((Workbook) ctx.get("excelWorkBook")).getSheetAt(0);
        // The template row at index 2 takes the first customer, so index 3, column 1 holds the
        // second customer's name.
        assertEquals("Bob", sheet.getRow(3).getCell(1).getStringCellValue());
        assertEquals("false", ctx.get("isExcelExport"));
    }

    @Test
    public void excelExportOfOneRowTemplateKeepsColumns() throws Exception {
        HSSFWorkbook template = new HSSFWorkbook();
        Row r = template.createSheet().createRow(0);
        // Column 1 is left empty, so the test can check that the expanded rows keep column 2 in
        // place.
        r.createCell(0).setCellValue("${custs.id}");
        r.createCell(2).setCellValue("${custs.name}");
        FileOutputStream out = new FileOutputStream(new File(WebApp.dir(), "custrow.xls"));
        template.write(out);
        out.close();
        Context ctx = run("jdbc.exportcustrow", "city", "Paris");
        Sheet sheet = ((Workbook) ctx.get("excelWorkBook")).getSheetAt(0);
        assertEquals("1", sheet.getRow(0).getCell(0).getStringCellValue());
        // Row 0 takes the first customer's id "1", and row 1 takes the second customer's name,
        // still in column 2.
        assertEquals("Bob", sheet.getRow(1).getCell(2).getStringCellValue());
    }

    @Test
    public void transactionSteps() throws Exception {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(row("id", "94", "name", "L1", "city", "Oslo", "amount", "1"));
        // The single customer and the list item are inserted in one run, and both are found
        // afterwards.
        run("jdbc.addcuststx", "cust", row("id", "93", "name", "C", "city", "Oslo", "amount", "1"), "custList", list);
        assertEquals("1", JdbcTestSupport.query("select count(*) from ctp_test.cust where id = ?", 93));
        assertEquals("1", JdbcTestSupport.query("select count(*) from ctp_test.cust where id = ?", 94));

        list.clear();
        // A negative amount makes this list item fail.
        list.add(row("id", "96", "name", "L2", "city", "Oslo", "amount", "-1"));
        try {
            // Whether the failure is thrown or not, the test only checks that id 95, added before
            // the failing item, was rolled back with it.
            run("jdbc.addcuststx", "cust", row("id", "95", "name", "D", "city", "Oslo", "amount", "1"), "custList", list);
        } catch (Exception e) {
            // the transaction was rolled back
        }
        assertEquals("0", JdbcTestSupport.query("select count(*) from ctp_test.cust where id = ?", 95));
    }

    @Test
    public void mybatisStep() throws Exception {
        HashMap<String, Object> proc = new HashMap<String, Object>();
        proc.put("city", "Beijing");
        // The query map filters by Paris for the select, and procParams carries Beijing to the
        // procedure. The procedure's custs are read back from procOut.
        Context ctx = run("jdbc.mybatiscust", "query", row("city", "Paris"), "procParams", proc);
        assertEquals("[{amount=120.50, name=Alice, id=1}, {amount=80.00, name=Bob, id=2}]", ctx.get("rows").toString());
        assertEquals("[{amount=300.25, name=Chen, id=3}]", ((Map<?, ?>) ctx.get("procOut")).get("custs").toString());
    }
}
