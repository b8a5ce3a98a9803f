package com.icbc.ctp.channel.http;

import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.test.WebApp;
import com.icbc.ctp.user.control.handlers.UserDbRepeatAfterHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Form posts to the started webapp, and what the answers of the test pages hold (the pages under
 * src/test/webapp/channeltest print key=value lines and hidden fields; error.jsp prints code: message).
 */
public final class Channel {

    private Channel() {
    }

    /** POSTs the pairs name, value, ... as a form. */
    public static String post(String path, String... pairs) throws IOException {
        return WebApp.post(path, form(pairs));
    }

    public static String form(String... pairs) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return form.toString();
    }

    /**
     * Signs userId in (/login, operation channeltest.signin) and returns the session id. Other
     * sign-ins of the user reach this server's UserSessionLogoutServlet at the webapp's own port.
     */
    public static String login(String userId) throws Exception {
        ((UserDbRepeatAfterHandler) FileSystemXmlApplicationContext.get("userDbRepeatAfterHandler"))
                .setServerPort(String.valueOf(new URL(WebApp.url()).getPort()));
        String page = post("/login/channeltest.signin.op", "userId", userId, "dse_replyPage", "channeltest/oppage.jsp");
        String id = value(page, "sessCtx.dse_sessionId");
        if (id == null) {
            throw new IllegalStateException("sign-in of " + userId + " failed: " + page);
        }
        return id;
    }

    /** calc.op in the session, answering its label as text: "X" for item x, else the error page. */
    public static String calc(String sessionId, String item) throws IOException {
        return post("/channeltest.calc.op", "dse_sessionId", sessionId, "qty", "1", "price", "1", "item", item,
                "respType", "text", "dse_replyPage", "label");
    }

    /** The value of the line key=value, or null. */
    public static String value(String page, String key) {
        Matcher m = Pattern.compile("(?m)^" + Pattern.quote(key) + "=(.*)$").matcher(page);
        return m.find() ? m.group(1) : null;
    }

    /** The value of the hidden field name, or null. */
    public static String field(String page, String name) {
        Matcher m = Pattern.compile("name=\"" + Pattern.quote(name) + "\" value=\"([^\"]*)\"").matcher(page);
        return m.find() ? m.group(1) : null;
    }

    /** The lines of the error page (code: message), or "" for another page. */
    public static String errors(String page) {
        StringBuilder errors = new StringBuilder();
        Matcher m = Pattern.compile("(?s)<p class=\"error\">(.*?)</p>").matcher(page);
        while (m.find()) {
            errors.append(m.group(1)).append('\n');
        }
        return errors.toString();
    }
}
