/*
 * Calls two servlets by path through the embedded web app. One runs the operation named in its
 * action parameter, with no session. The other swaps two beans of the IoC context by name and
 * reports the outcome in a single text line. The swap test swaps a pair and then swaps it back, so
 * the context ends as it started.
 */
package com.icbc.ctp.channel.http;

import static com.icbc.ctp.channel.http.Channel.errors;
import static com.icbc.ctp.channel.http.Channel.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.jdbc.JdbcTestSupport;
import com.icbc.ctp.test.WebApp;

import org.junit.Test;

/**
 * WithoutSessionServlet (the action in the parameter action) and DBSwitchServlet.
 */
public class ServletsTest {

    @Test
    public void withoutSessionServletRunsTheActionOfItsParameter() throws Exception {
        JdbcTestSupport.start();
        // With respType text, the reply body is just the value named by dse_replyPage, label,
        // which here is the upper-cased item.
        assertEquals("PEN", post("/WithoutSessionServlet", "action", "channeltest.calc.op", "qty", "2", "price", "3",
                "item", "pen", "respType", "text", "dse_replyPage", "label"));
        // Without the action parameter the servlet answers channel4ctp-0046.
        assertTrue(errors(post("/WithoutSessionServlet", "qty", "2")).contains("channel4ctp-0046"));
    }

    @Test
    public void dbSwitchServletSwapsTwoDataSources() throws Exception {
        Object a = FileSystemXmlApplicationContext.get("ORACLEJDBC");
        Object b = FileSystemXmlApplicationContext.get("ctDataSource");
        assertEquals("switch ORACLEJDBC and ctDataSource :success",
                WebApp.get("/DBSwitchServlet?resource1=ORACLEJDBC&resource2=ctDataSource"));
        // After the swap, each name resolves to the other bean.
        assertSame(b, FileSystemXmlApplicationContext.get("ORACLEJDBC"));
        assertSame(a, FileSystemXmlApplicationContext.get("ctDataSource"));
        assertEquals("switch ctDataSource and ORACLEJDBC :success",
                WebApp.get("/DBSwitchServlet?resource1=ctDataSource&resource2=ORACLEJDBC"));
        // The reverse swap restores the original binding.
        assertSame(a, FileSystemXmlApplicationContext.get("ORACLEJDBC"));

        // Swapping a data source with sessionManager is reported with :false.
        assertEquals("switch ORACLEJDBC and sessionManager :false",
                WebApp.get("/DBSwitchServlet?resource1=ORACLEJDBC&resource2=sessionManager"));
        // A missing resource2 shows as null in the reply and also fails.
        assertEquals("switch ORACLEJDBC and null :false", WebApp.get("/DBSwitchServlet?resource1=ORACLEJDBC"));
    }
}
