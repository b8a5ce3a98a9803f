/*
 * Posts the report operations through the session-less servlet with a text reply and checks what
 * the templates render. report() puts the fixed action, minQty, respType and reply-page pairs in
 * front of any extra pairs, which the tests use to pick another template or encoding. The database
 * is started once for the class, before any request.
 */
package com.icbc.ctp.velocity;

import static com.icbc.ctp.channel.http.Channel.errors;
import static com.icbc.ctp.channel.http.Channel.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icbc.ctp.jdbc.JdbcTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * GenTemplateOpStep in the operation viewtest.vtreport: the template (class path, read by the
 * module velocityInitializer) rendered with the context and the tools of /toolbox.xml into report.
 */
public class GenTemplateTest {

    @BeforeClass
    public static void start() throws Exception {
        JdbcTestSupport.start();
    }

    private static String report(String... params) throws Exception {
        // Names and values alternate, so report("template", "x") builds 8 + 2 = 10 entries.
        String[] pairs = new String[params.length + 8];
        System.arraycopy(new String[] { "action", "viewtest.vtreport.op", "minQty", "5", "respType", "text",
                "dse_replyPage", "report" }, 0, pairs, 0, 8);
        System.arraycopy(params, 0, pairs, 8, params.length);
        return post("/WithoutSessionServlet", pairs);
    }

    @Test
    public void templateRendersTheContextWithTheTools() throws Exception {
        String report = report();
        // Only the start of the text is compared, since the tree rows come after it.
        assertTrue(report, report.startsWith("Sales by region\n1. East: 12 units, 340.50\n2. North: 7 units, 120.00\n"
                + "3. West: 9 units, 210.25\ngrid=[{\"totalNum\":3},{\"region\":\"East\",\"qty\":12},"
                + "{\"region\":\"North\",\"qty\":7},{\"region\":\"West\",\"qty\":9}]\ntotal=[{\"totalNum\":3}]\n"));
        // The image path begins with the webapp's context path /ctp.
        assertTrue(report, report.contains("<tr class=\"node-tr\" branchId=\"North\" text=\"North\" level=\"0\"")
                && report.contains("src=\"/ctp/images/tree/minus.png\""));
    }

    @Test
    public void tableTreeRowsFollowTheirParentsAtAnyDepth() throws Exception {
        // The tree operation is posted directly, without the report's pairs such as minQty.
        String rows = post("/WithoutSessionServlet", "action", "viewtest.vttree.op", "respType", "text", "dse_replyPage",
                "report");
        // level 10 sorts after level 9, so j lies below i; z, whose parent is not listed, starts its own chain
        assertTrue(rows, rows.contains("rowid=\"j\" self=\"j\" parent=\"i\" closed=false loaded=\"true\" layer=\"10\""
                + " layerchain=\"a__b__c__d__e__f__g__h__i__j__\""));
        assertTrue(rows, rows.contains("rowid=\"z\" self=\"z\" parent=\"x\" closed=false loaded=\"true\" layer=\"3\""
                + " layerchain=\"z__\""));
    }

    @Test
    public void templateIsReadAndWrittenInTheGivenEncoding() throws Exception {
        // The Chinese title comes back intact only if the template is read, and the reply written,
        // in GBK.
        assertEquals("销售报表：East North West ", report("template", "viewtest/vtgbk.vm", "encoding", "GBK"));
    }

    @Test
    public void unknownTemplateFailsTheOperation() throws Exception {
        // A template path that does not exist must fail the operation, not give an empty report.
        String page = report("template", "viewtest/nosuch.vm");
        // The answer's errors must start with the code and text of the failed template lookup.
        assertTrue(page, errors(page).startsWith("velocity4ctp-0001: get the module unsuccessfully"));
    }
}
