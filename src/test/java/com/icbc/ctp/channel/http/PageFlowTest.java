/*
 * Drives two page flows end to end over HTTP through the Channel helpers. The order flow is keyed
 * by a login session id and a page token. The transfer flow has no session, and its state travels
 * in a hidden page field. Each post names the flow action and, after the first page, the viewer it
 * came from in _last_viewer_id. Hidden fields are read back with field and rendered context values
 * with value. Each order step needs the token of the page before it, so the posts within a test
 * must run in order.
 */
package com.icbc.ctp.channel.http;

import static com.icbc.ctp.channel.http.Channel.errors;
import static com.icbc.ctp.channel.http.Channel.field;
import static com.icbc.ctp.channel.http.Channel.login;
import static com.icbc.ctp.channel.http.Channel.post;
import static com.icbc.ctp.channel.http.Channel.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icbc.ctp.jdbc.JdbcTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Page flows (channeltest/order.flowc in a session, channeltest/transfer.flowc without one) moved
 * from page to page by flowActionName through CtpRequestServlet and WithoutSessionServlet.
 */
public class PageFlowTest {

    /**
     * Request path of the order flow. Posts to it send the session id as dse_sessionId, because
     * this flow keeps its context in the session.
     */
    private static final String ORDER = "/channeltest.order.flowc";

    /**
     * Name of the hidden field that carries the transfer flow's context from page to page. Each
     * post sends back the value read from the previous page, because no session holds it.
     */
    private static final String DATA = "channeltest_transfer_flow_context_string";

    @BeforeClass
    public static void start() throws Exception {
        // Starts the database support once for the class, before any flow request is made.
        JdbcTestSupport.start();
    }

    @Test
    public void orderFlowKeepsItsDataInTheSession() throws Exception {
        String s = login("flowuser");
        String page = post(ORDER, "dse_sessionId", s, "flowActionName", "entry");
        assertTrue(page, page.contains("channeltest.order: entry"));

        // The entry page's token and viewer id let the calc action through. qty 3 times price 2.5
        // gives the total 7.5 checked below.
        page = post(ORDER, "dse_sessionId", s, "_token", field(page, "_token"), "_last_viewer_id", "entry",
                "flowActionName", "calc", "qty", "3", "price", "2.5", "item", "pen");
        assertTrue(page, page.contains("channeltest.order: confirm"));
        assertEquals("7.5", value(page, "flowCtx.total"));
        assertEquals("PEN", value(page, "flowCtx.item"));
        // After one accepted post the page token reads 1, and the place step below sends it back.
        assertEquals("1", field(page, "_token"));

        page = post(ORDER, "dse_sessionId", s, "_token", field(page, "_token"), "_last_viewer_id", "confirm",
                "flowActionName", "place");
        assertTrue(page, page.contains("channeltest.order: done"));
        // The order number joins the upper-cased item and the total. The total is still 7.5, which
        // shows the session kept the confirm step's context.
        assertEquals("ORD-PEN-7.5", value(page, "flowCtx.orderNo"));
        assertEquals("7.5", value(page, "flowCtx.total"));
    }

    @Test
    public void flowErrorsGoToTheErrorPage() throws Exception {
        String s = login("flowerrors");
        String page = post(ORDER, "dse_sessionId", s, "flowActionName", "entry");
        // Kept from the entry page, so that the wrong-action post below is refused for its
        // transition and not for its token.
        String token = field(page, "_token");
        // a page token already used
        assertTrue(errors(page), errors(post(ORDER, "dse_sessionId", s, "_token", "7", "flowActionName", "entry"))
                .contains("channel4ctp-0028"));
        // entry leads to confirm only, place would show done
        page = post(ORDER, "dse_sessionId", s, "_token", token, "_last_viewer_id", "entry", "flowActionName", "place");
        assertTrue(page, errors(page).contains("CHANNEL_00034"));
        // An action the flow does not define gives CHANNEL_00035.
        assertTrue(errors(post(ORDER, "dse_sessionId", s, "flowActionName", "nosuch")).contains("CHANNEL_00035"));
        // The same entry action without dse_sessionId is refused with channel4ctp-0032.
        assertTrue(errors(post(ORDER, "flowActionName", "entry")).contains("channel4ctp-0032"));
        // A post with a session but no flowActionName gives channel4ctp-0021.
        assertTrue(errors(post(ORDER, "dse_sessionId", s)).contains("channel4ctp-0021"));
    }

    @Test
    public void transferFlowCarriesItsDataInThePage() throws Exception {
        // The first transfer page needs no session and no context field; the action parameter
        // names the flow.
        String page = post("/WithoutSessionServlet", "action", "channeltest.transfer.flowc", "flowActionName", "input");
        assertTrue(page, page.contains("channeltest.transfer: input"));

        // quote runs asynchronously (Callback)
        page = post("/WithoutSessionServlet", "action", "channeltest.transfer.flowc", DATA, field(page, DATA),
                "_last_viewer_id", "input", "flowActionName", "quote", "flowCtx.from", "acc1", "flowCtx.to", "acc2",
                "flowCtx.amount", "250");
        // Amount 250 gives fee 2.50 and total 252.50 (250 + 2.50) on the review page.
        assertTrue(page, page.contains("channeltest.transfer: review"));
        assertEquals("2.50", value(page, "flowCtx.fee"));
        assertEquals("252.50", value(page, "flowCtx.total"));

        // Carries the review page's context field forward, so commit sees from, to and total
        // without resending them.
        page = post("/WithoutSessionServlet", "action", "channeltest.transfer.flowc", DATA, field(page, DATA),
                "_last_viewer_id", "review", "flowActionName", "commit");
        assertTrue(page, page.contains("channeltest.transfer: result"));
        // The serial joins the upper-cased accounts and the total carried from review.
        assertEquals("ACC1>ACC2:252.50", value(page, "flowCtx.serial"));

        // the failure of the asynchronous unit comes back to the request
        page = post("/WithoutSessionServlet", "action", "channeltest.transfer.flowc", "flowActionName", "quote",
                "flowCtx.amount", "lots");
        // "lots" is not a number. The failure raised inside the asynchronous quote surfaces as an
        // error on this page.
        assertTrue(page, errors(page).contains("invalid input syntax for type numeric"));
    }
}
