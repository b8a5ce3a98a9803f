/*
 * Checks the life of channel sessions over HTTP. Login returns a session id that later posts send
 * as dse_sessionId. The SessionManager bean is read from the IoC context to see when a session
 * leaves its table. Two tests poll that table up to 50 times at 100 ms, about five seconds,
 * waiting for the background sweep to drop a session, and then expect channel4ctp-0034 on the next
 * request. The SSIC test posts on one session twice: first to store the context, then to fetch it
 * back.
 */
package com.icbc.ctp.channel.http;

import static com.icbc.ctp.channel.http.Channel.calc;
import static com.icbc.ctp.channel.http.Channel.errors;
import static com.icbc.ctp.channel.http.Channel.login;
import static com.icbc.ctp.channel.http.Channel.post;
import static com.icbc.ctp.channel.http.Channel.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icbc.ctp.channel.session.SessionManager;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.jdbc.JdbcTestSupport;
import com.icbc.ctp.test.WebApp;

import java.net.HttpURLConnection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Channel sessions: created by /login (SessionCreatorHandler) or /httplogin (HttpSessionHandler),
 * checked on each request, swept by SessionManager once timed out, ended by /logout; SSIC.
 */
public class SessionTest {

    @BeforeClass
    public static void start() throws Exception {
        // The database must be up before any login, and sign-off is checked against the
        // ctp_user_session table.
        JdbcTestSupport.start();
    }

    private static SessionManager sessions() throws Exception {
        // Looks the manager up by its IoC name on each call; the tests read its session table
        // directly.
        return (SessionManager) FileSystemXmlApplicationContext.get("sessionManager");
    }

    @Test
    public void sessionIsCreatedUsedTimedOutAndSignedOff() throws Exception {
        String s = login("sessuser");
        assertEquals("A", calc(s, "a"));
        // Signing in again while already holding a session is refused with channel4ctp-0035.
        assertTrue(errors(post("/login/channeltest.signin.op", "userId", "x", "dse_sessionId", s)).contains(
                "channel4ctp-0035"));

        // the sweep (every 500 ms in the tests) ends a session idle past its timeout
        sessions().getSession(s).setMaxInactiveInterval(300);
        // The loop stops as soon as the session is gone. If the sweep never removes it, the assert
        // after the loop fails.
        for (int i = 0; i < 50 && sessions().getSessionTable().containsKey(s); i++) {
            Thread.sleep(100);
        }
        assertFalse(sessions().getSessionTable().containsKey(s));
        assertTrue(errors(calc(s, "a")).contains("channel4ctp-0034"));

        String s2 = login("sessuser");
        String page = post("/logout/usercontrol.signoffuser.op", "dse_sessionId", s2, "dse_replyPage", "signOff.jsp");
        assertTrue(page, page.contains("The session " + s2 + " has ended."));
        // Sign-off also deletes the session's row, so the count is 0.
        assertEquals("0", JdbcTestSupport.query("select count(*) from ctp_user_session where session_id = ?", s2));
        assertTrue(errors(calc(s2, "a")).contains("channel4ctp-0034"));
    }

    @Test
    public void servletSessionCarriesAFlow() throws Exception {
        // /httplogin returns the id only inside the reply page, so it is read from
        // sessCtx.dse_sessionId.
        String s = value(post("/httplogin/channeltest.signin.op", "userId", "httpuser", "dse_replyPage",
                "channeltest/oppage.jsp"), "sessCtx.dse_sessionId");
        String page = post("/channeltest.order.flowc", "dse_sessionId", s, "flowActionName", "calc", "qty", "2",
                "price", "4", "item", "mug");
        // qty 2 times price 4 gives 8, computed in the flow on the servlet-backed session.
        assertEquals("8", value(page, "flowCtx.total"));
        post("/logout/usercontrol.signoffuser.op", "dse_sessionId", s);
        assertTrue(errors(calc(s, "a")).contains("channel4ctp-0034"));
    }

    @Test
    public void servletSessionEndedByTheContainerIsSweptAndRefused() throws Exception {
        String s = value(post("/httplogin/channeltest.signin.op", "userId", "httpfirst", "dse_replyPage",
                "channeltest/oppage.jsp"), "sessCtx.dse_sessionId");
        // a second sign-in with the first one's cookie ends the first servlet session
        HttpURLConnection c = WebApp.open("/httplogin/channeltest.signin.op");
        // Sends s as the JSESSIONID cookie, so the second sign-in arrives in the first one's
        // servlet session.
        c.setRequestProperty("Cookie", "JSESSIONID=" + s);
        c.setDoOutput(true);
        c.getOutputStream().write(Channel.form("userId", "httpsecond", "dse_replyPage", "channeltest/oppage.jsp")
                .getBytes("UTF-8"));
        // The second sign-in still gets a session id of its own.
        assertTrue(value(WebApp.read(c), "sessCtx.dse_sessionId") != null);

        // Same bounded wait as above, this time for a session the container ended rather than one
        // that timed out.
        for (int i = 0; i < 50 && sessions().getSessionTable().containsKey(s); i++) {
            Thread.sleep(100);
        }
        assertFalse(sessions().getSessionTable().containsKey(s));
        assertTrue(errors(calc(s, "a")).contains("channel4ctp-0034"));
    }

    @Test
    public void ssicKeepsTheContextInTheSessionAndBringsItBack() throws Exception {
        String s = login("ssicuser");
        // authFlag 1 stores the context, and the page shows the SSIC sign-on with qty in it.
        String page = post("/ssic/channeltest.calc.op", "dse_sessionId", s, "authFlag", "1", "qty", "5",
                "dse_replyPage", "channeltest/oppage.jsp");
        assertTrue(page, page.contains("SSIC sign-on") && page.contains("qty"));
        page = post("/ssic/channeltest.calc.op", "dse_sessionId", s, "authFlag", "2");
        // authFlag 2, sent without qty, brings back the stored value 5.
        assertEquals("5", value(page, "qty"));
        // Without authFlag the SSIC path refuses with channel4ctp-0039.
        assertTrue(errors(post("/ssic/channeltest.calc.op", "dse_sessionId", s)).contains("channel4ctp-0039"));
    }
}
