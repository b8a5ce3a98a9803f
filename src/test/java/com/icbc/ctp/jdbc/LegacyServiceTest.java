/*
 * Exercises the JDBC services of the cte layer, found by id through Context.getService. These are
 * a procedure definition run by ProcedureAccessService, the connection pools, and SQLAccessService
 * instances built from inline XML. The context helper builds a cte Context whose keyed collection
 * is named "data" and holds the given fields. sqlService parses an XML string and hands its root
 * element to initializeFrom. The statements use placeholders such as $[..], $i[..], $b[..] and
 * #[..], filled from that collection.
 */
package com.icbc.ctp.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icbc.cte.base.CTEConstance;
import com.icbc.cte.base.Context;
import com.icbc.cte.base.IndexedDataCollection;
import com.icbc.cte.base.KeyedCollection;
import com.icbc.cte.base.KeyedDataCollection;
import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.tc.services.jdbc.JDBCConnectionPoolService;
import com.icbc.ctp.tc.services.jdbc.JDBCProcedureDefineService;
import com.icbc.ctp.tc.services.jdbc.ProcedureAccessService;
import com.icbc.ctp.tc.services.jdbc.SQLAccessService;

import java.io.ByteArrayInputStream;
import java.sql.Connection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JDBC services of the cte layer, found through Context.getService in the started platform.
 */
public class LegacyServiceTest {

    @BeforeClass
    public static void start() throws Exception {
        JdbcTestSupport.start();
    }

    /**
     * Takes alternating name and value strings; an odd count makes kv[i + 1] throw
     * ArrayIndexOutOfBoundsException. Output names such as custCount or photoSize are declared
     * here with empty values before the call.
     */
    private static Context context(String... kv) throws Exception {
        KeyedCollection data = new KeyedCollection();
        data.setName("data");
        for (int i = 0; i < kv.length; i += 2) {
            data.addDataField(kv[i], kv[i + 1]);
        }
        Context ctx = new Context();
        ctx.setKeyedCollection(data);
        return ctx;
    }

    private static SQLAccessService sqlService(String xml) throws Exception {
        SQLAccessService service = new SQLAccessService();
        // The service is configured from the root element of the parsed document.
        service.initializeFrom(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement());
        return service;
    }

    @Test
    public void procedureDefinitionRunsThroughProcedureAccessService() throws Exception {
        Context ctx = context("city", "Paris", "retCode", "", "custCount", "");
        JDBCProcedureDefineService def = (JDBCProcedureDefineService) ctx.getService("qryCust");
        ProcedureAccessService service = (ProcedureAccessService) ctx.getService("procedureAccessService");
        // A return value of 0 means success. custCount is then read as the text "2", and the custs
        // list is taken through get.
        assertEquals(0, service.executeProcedure(def, ctx));
        assertEquals("2", ctx.getValueAt("custCount"));
        assertEquals(2, ((java.util.List<?>) ctx.get("custs")).size());
    }

    @Test
    public void connectionPoolsHandOutConnectionsOfTheDataSource() throws Exception {
        JDBCConnectionPoolService pool = (JDBCConnectionPoolService) context().getService("jdbcConnectionPool");
        Connection con = pool.getConnection("ORACLEJDBC");
        assertTrue(con.getMetaData().getURL().startsWith("jdbc:postgresql://127.0.0.1:55432/ctp"));
        pool.releaseConnection("ORACLEJDBC", con);

        // The static CTEConstance.JDBCPool serves the same data source, and it answers an unknown
        // name with TranFailException.
        con = CTEConstance.JDBCPool.getConnection("ORACLEJDBC");
        assertTrue(con.getMetaData().getURL().startsWith("jdbc:postgresql://127.0.0.1:55432/ctp"));
        CTEConstance.JDBCPool.releaseConnection("ORACLEJDBC", con);
        try {
            CTEConstance.JDBCPool.getConnection("noSuchDataSource");
            fail("an unknown data source");
        } catch (TranFailException e) {
            // expected
        }
    }

    @Test
    public void sqlAccessServiceRunsItsStatements() throws Exception {
        // The statements run in document order. The update must affect exactly one row (succCond
        // ==|1), and the select puts every row with an id up to custId into the collection "rows".
        // The "<=" is written &lt;= because it sits inside an XML attribute.
        String xml = "<SQLAccessService id=\"custSql\" dbResource=\"ORACLEJDBC\" DriverType=\"ORACLE\">"
                + "<sql exp=\"update ctp_test.cust set city = $[newCity] where id = $i[custId]\" succCond=\"==|1\"/>"
                + "<sql exp=\"select name, city from ctp_test.cust where id &lt;= $i[custId] order by id\" iCollName=\"rows\"/>"
                + "</SQLAccessService>";
        SQLAccessService service = sqlService(xml);

        Context ctx = context("custId", "4", "newCity", "Lyon");
        service.executeSQL(ctx);
        IndexedDataCollection rows = (IndexedDataCollection) ctx.getElementAt("rows");
        // custId 4 gives four rows. The fourth (index 3) already shows Lyon, because the update
        // ran before the select within the same call.
        assertEquals(4, rows.size());
        assertEquals("Lyon", ((KeyedDataCollection) rows.getElementAt(3)).getValueAt("city"));

        // no row matches: the update's success condition fails and the work is rolled back
        try {
            // Id 99 matches no row, so the update count of 0 breaks ==|1 and the call fails with
            // SQLAccessService002.
            service.executeSQL(context("custId", "99", "newCity", "Nowhere"));
            fail("succCond ==|1 must fail for 0 rows");
        } catch (TranFailException e) {
            assertEquals("SQLAccessService002", e.getErrorCode());
        }
    }

    @Test
    public void sqlAccessServiceBindsBinaryParameters() throws Exception {
        String xml = "<SQLAccessService id=\"photoSql\" dbResource=\"ORACLEJDBC\" DriverType=\"ORACLE\">"
                + "<sql exp=\"select octet_length($b[photo]) photoSize from ctp_test.cust where id = $i[custId]\"/>"
                + "</SQLAccessService>";
        SQLAccessService service = sqlService(xml);

        Context ctx = context("custId", "1", "photo", "", "photoSize", "");
        // The byte array is set after the context is built, because the helper takes only strings.
        // octet_length of these three bytes gives "3".
        ctx.setValueAt("photo", new byte[] { 1, 2, 3 });
        service.executeSQL(ctx);
        assertEquals("3", ctx.getValueAt("photoSize"));
    }

    @Test
    public void sqlAccessServiceTakesTheLeadingPlaceholderAnewOnEachCall() throws Exception {
        String xml = "<SQLAccessService id=\"colSql\" dbResource=\"ORACLEJDBC\" DriverType=\"ORACLE\">"
                + "<sql exp=\"#[cols] from ctp_test.cust where id = $i[custId]\"/>"
                + "</SQLAccessService>";
        SQLAccessService service = sqlService(xml);

        Context ctx = context("cols", "select name", "custId", "1", "name", "");
        // #[cols] inserts text at the start of the statement.
        service.executeSQL(ctx);
        assertEquals("Alice", ctx.getValueAt("name"));

        ctx = context("cols", "select city", "custId", "3", "city", "");
        // The second call on the same service reads city for id 3, so the leading text is not kept
        // from the first call.
        service.executeSQL(ctx);
        assertEquals("Beijing", ctx.getValueAt("city"));
    }

    @Test
    public void sqlAccessServiceFillsAPlaceholderAfterABracket() throws Exception {
        String xml = "<SQLAccessService id=\"sortSql\" dbResource=\"ORACLEJDBC\" DriverType=\"ORACLE\">"
                + "<sql exp=\"select name from ctp_test.cust where id = any(array[2,3]) order by #[sortCol]\"/>"
                + "</SQLAccessService>";
        SQLAccessService service = sqlService(xml);

        Context ctx = context("sortCol", "name desc", "name", "");
        // #[sortCol] follows the bracket of array[2,3]. Sorting ids 2 and 3 by name descending
        // puts the id-2 name in the single field.
        service.executeSQL(ctx);
        assertEquals("Bob", ctx.getValueAt("name"));
    }
}
