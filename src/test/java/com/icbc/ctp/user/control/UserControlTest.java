/*
 * Drives sign-in, page-flow, operation and logout requests through the HTTP channel helpers
 * against the shared webapp and database, then checks the answers and the user-session tables.
 * Setup deletes the session rows of all users starting with "uc", so rows left by earlier runs do
 * not change the counts. Two tests change live module settings, limitClient and the online limit,
 * through the container. They restore these in finally, because the modules are shared by every
 * test in the JVM.
 */
package com.icbc.ctp.user.control;

import static com.icbc.ctp.channel.http.Channel.calc;
import static com.icbc.ctp.channel.http.Channel.errors;
import static com.icbc.ctp.channel.http.Channel.login;
import static com.icbc.ctp.channel.http.Channel.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icbc.ctp.channel.handlers.UserControlHandler;
import com.icbc.ctp.channel.session.SessionManager;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.jdbc.JdbcTestSupport;
import com.icbc.ctp.mx.MxTestSupport;
import com.icbc.ctp.user.control.opstep.GetServerIpOpStep;
import com.icbc.ctp.user.control.services.UserRepeatControlServices;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * User control in the webapp: one sign-in per user (UserDbRepeatBefore/AfterHandler with the
 * operations of contributions/usercontrol, UserSessionLogoutServlet, SessionDbCheckerHandler),
 * the sessions to sign off read by InvalidUserSessionTimer, limitClient, the number of sessions.
 */
public class UserControlTest {

    /**
     * The error code in an answer whose session was ended by user control.
     */
    private static final String KICKED = "userctrl4ctp-0001";

    @BeforeClass
    public static void start() throws Exception {
        JdbcTestSupport.start();
        // The like pattern clears only this class's users and leaves other tests' rows alone.
        MxTestSupport.sql("delete from ctp_user_session where user_id like ?", "uc%");
    }

    private static Object module(String id) throws Exception {
        return FileSystemXmlApplicationContext.get(id);
    }

    @Test
    public void secondSignInEndsTheFirstSession() throws Exception {
        String first = login("ucuser");
        // Signing in the same user again must end the first session.
        String second = login("ucuser");
        // refused in a page flow as in an operation
        String flow = post("/channeltest.order.flowc", "dse_sessionId", first, "flowActionName", "entry");
        assertTrue(flow, errors(flow).contains(KICKED));
        // The second session still works: calc of "a" answers "A".
        assertEquals("A", calc(second, "a"));
        // The session table keeps just the latest session id of the user.
        assertEquals(second, JdbcTestSupport.query("select session_id from ctp_user_session where user_id = ?", "ucuser"));
        // Ending the first session at sign-in leaves no row for the user in the sign-off list.
        assertEquals("0", JdbcTestSupport.query("select count(*) from ctp_user_session_out where user_id = ?", "ucuser"));
    }

    @Test
    public void timerSignsOffTheListedSessions() throws Exception {
        String s = login("ucqueued");
        // The row carries this server's ip, the one the timer's operation looks for.
        MxTestSupport.sql("insert into ctp_user_session_out (session_id, user_id, server_ip) values (?, ?, ?)", s, "ucqueued",
                GetServerIpOpStep.getIp());
        // the timer's operation takes the row out of the list, then marks the session
        String page = "";
        // Polls up to 50 times at 100 ms, about 5 s, since the timer runs on its own schedule.
        for (int i = 0; i < 50 && !page.contains(KICKED); i++) {
            Thread.sleep(100);
            page = errors(calc(s, "a"));
        }
        assertTrue(page, page.contains(KICKED));
        // The timer's operation must also have removed the row from the list.
        assertEquals("0", JdbcTestSupport.query("select count(*) from ctp_user_session_out where session_id = ?", s));
    }

    @Test
    public void limitClientKeepsTheSessionsOfOneClient() throws Exception {
        UserRepeatControlServices control = (UserRepeatControlServices) module("userRepeatControl");
        SessionManager sessions = (SessionManager) module("sessionManager");
        // With limitClient on, a new sign-in ends only the user's sessions from other client
        // addresses.
        control.setLimitClient("true");
        try {
            String other = login("uclimit");
            // Marks the first session as coming from another address; the next two sign-ins come
            // from the test's own address.
            sessions.getSession(other).getSessionContext().put("dse_clientip", "10.0.0.9");
            String same = login("uclimit");
            String here = login("uclimit");
            assertTrue(errors(calc(other, "a")).contains(KICKED));
            assertEquals("A", calc(same, "a"));
            assertEquals("A", calc(here, "a"));
            // The user's list keeps just the two sessions of the same client.
            assertEquals(2, control.getUser_sessionid().get("uclimit").size());
            // RemoveSessionUserListener: an ended session leaves the user's list
            post("/logout/usercontrol.signoffuser.op", "dse_sessionId", same);
            post("/logout/usercontrol.signoffuser.op", "dse_sessionId", here);
            // Once both sessions have ended, the user's key is removed instead of being left with
            // an empty list.
            assertFalse(control.getUser_sessionid().containsKey("uclimit"));
        } finally {
            // Restored so that later tests again get one sign-in per user.
            control.setLimitClient("false");
        }
    }

    @Test
    public void onlineLimitRefusesSignIn() throws Exception {
        UserControlHandler handler = (UserControlHandler) module("userControlHandler");
        SessionManager sessions = (SessionManager) module("sessionManager");
        // A limit one below the current count refuses any new sign-in; with 12 sessions open, the
        // limit becomes 11.
        handler.setOnlineNum(String.valueOf(sessions.size() - 1));
        try {
            // channel4ctp-0055 is the error code of a refused sign-in.
            assertTrue(errors(post("/login/channeltest.signin.op", "userId", "ucfull")).contains("channel4ctp-0055"));
        } finally {
            // A limit of 10000 keeps later sign-ins in this JVM from being refused.
            handler.setOnlineNum("10000");
        }
    }
}
