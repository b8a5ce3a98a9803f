/*
 * End-to-end tests against the running web app. Each test logs in, posts the vtsales operation
 * with vtsales.jsp as reply page, and checks what the page prints. The first test then follows the
 * form, upload, download and sign-off links, and the second the form built by getFormHtml. resolve
 * turns each URL written on the page into a path below the context root and asserts that it points
 * under /servlet/. attr pulls one attribute of the element with a given id out of the HTML by
 * regex.
 */
package com.icbc.cte.cs.html;

import static com.icbc.ctp.channel.http.Channel.errors;
import static com.icbc.ctp.channel.http.Channel.field;
import static com.icbc.ctp.channel.http.Channel.login;
import static com.icbc.ctp.channel.http.Channel.post;
import static com.icbc.ctp.channel.http.Channel.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icbc.ctp.jdbc.JdbcTestSupport;
import com.icbc.ctp.test.WebApp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A JSP view written with CTEJspContextServices (viewtest/vtsales.jsp, the reply page of
 * viewtest.vtsales): the values it reads from the context and the session, and the URLs and fields it
 * writes, followed as a browser would.
 */
public class JspContextServicesTest {

    /**
     * Besides being posted to, this is the base against which resolve resolves the page's relative
     * URLs.
     */
    private static final String PAGE_PATH = "/viewtest.vtsales.op";

    @BeforeClass
    public static void start() throws Exception {
        JdbcTestSupport.start();
    }

    /** The path below the context path of url, written on the page at PAGE_PATH. */
    private static String resolve(String url) throws Exception {
        // Ampersands are unescaped first because the page writes them HTML-escaped in attributes.
        // For example, "servlet/X?a=1&amp;b=2" resolved against
        // WebApp.url()+"/viewtest.vtsales.op" gives WebApp.url()+"/servlet/X?a=1&b=2", and the
        // method returns "/servlet/X?a=1&b=2".
        String full = new URL(new URL(WebApp.url() + PAGE_PATH), url.replace("&amp;", "&")).toString();
        assertTrue(full, full.startsWith(WebApp.url() + "/servlet/"));
        return full.substring(WebApp.url().length());
    }

    private static String attr(String page, String id, String attr) {
        // The id attribute has to come before the wanted one in the same tag, and a space has to
        // precede the attribute name. The lazy [^>]* keeps the match inside that tag.
        Matcher m = Pattern.compile("id=\"" + id + "\"[^>]*? " + attr + "=\"([^\"]*)\"").matcher(page);
        assertTrue(id, m.find());
        return m.group(1);
    }

    @Test
    public void pageReadsTheContextAndItsUrlsReachTheServlets() throws Exception {
        String s = login("jspuser");
        // dse_replyPage picks the JSP per request, and minQty 5 is the filter whose result gives
        // the three rows checked below.
        String page = post(PAGE_PATH, "dse_sessionId", s, "minQty", "5", "dse_replyPage", "viewtest/vtsales.jsp");
        assertEquals("3", value(page, "totalNum"));
        assertEquals("Jspuser", value(page, "user"));
        assertEquals(s, value(page, "sessionId"));
        // For the note value the test expects the text "&nbsp;".
        assertEquals("&nbsp;", value(page, "note"));
        assertTrue(page, page.contains("row=East,12,340.50\nrow=North,7,120.00\nrow=West,9,210.25\n"));
        assertEquals(s, field(page, "dse_sessionId"));
        assertEquals("viewtest.vtoldsales", field(page, "dse_operationName"));
        assertEquals("0", field(page, "_token"));
        assertEquals("viewtest/vtsales.jsp?dse_sessionId=" + s, field(page, "dse_errorPage"));

        // the form (request servlet), the upload form, the download and sign-off links
        assertEquals("East:12,West:9", post(resolve(attr(page, "query", "action")), "dse_sessionId", s,
                "dse_operationName", field(page, "dse_operationName"), "_token", "0", "respType", "text",
                "dse_replyPage", "summary", "minQty", "8"));

        // The multipart body is built by hand: one part per field, then the file part, then the
        // closing boundary with its trailing "--".
        String boundary = "b11bound";
        StringBuilder body = new StringBuilder();
        String[][] fields = { { "dse_sessionId", s }, { "dse_operationName", "viewtest.vtoldupload" },
                { "respType", "text" }, { "dse_replyPage", "saved" }, { "note", "two lines" } };
        for (String[] f : fields) {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(f[0])
                    .append("\"\r\n\r\n").append(f[1]).append("\r\n");
        }
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"upfile\"; ")
                .append("filename=\"up.txt\"\r\nContent-Type: text/plain\r\n\r\nline one\nline two\n\r\n--")
                .append(boundary).append("--\r\n");
        HttpURLConnection c = WebApp.open(resolve(attr(page, "upload", "action")));
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // 18 bytes is "line one\n" (9) plus "line two\n" (9); the CRLF before the boundary is a
        // delimiter, not file content.
        assertEquals("up.txt (18 bytes, two lines): line one\nline two\n", WebApp.read(c));

        assertEquals("East:12,West:9", WebApp.get(resolve(attr(page, "download", "href"))));
        assertTrue(WebApp.get(resolve(attr(page, "signoff", "href"))).contains("The session " + s + " has ended."));
        // Once the session is signed off, a request that names it is answered with an error
        // carrying that id.
        assertTrue(errors(post("/servlet/com.icbc.cte.cs.servlet.CSReqServlet", "dse_sessionId", s,
                "dse_operationName", "viewtest.vtoldsales")).contains("channel4ctp-0034"));
    }

    /** The form getFormHtml builds from a URL: its parameters, one without a value too, and the fields the framework needs. */
    @Test
    public void formFromUrlReachesTheServlet() throws Exception {
        String s = login("jspuser");
        String page = post(PAGE_PATH, "dse_sessionId", s, "minQty", "5", "dse_replyPage", "viewtest/vtsales.jsp");
        // (?s) lets .*? run across the lines between the form tags; the first group is the action,
        // the second the form's inner HTML.
        Matcher form = Pattern.compile("(?s)<form name=\"again\" method=\"POST\" action=\"([^\"]*)\">(.*?)</form>").matcher(page);
        assertTrue(page, form.find());
        List<String> pairs = new ArrayList<String>();
        // [^"]* also matches an empty value, so a parameter without a value still yields a name
        // and an empty string.
        Matcher f = Pattern.compile("name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(form.group(2));
        while (f.find()) {
            pairs.add(f.group(1));
            pairs.add(f.group(2));
        }
        // The list alternates name and value, which is the varargs layout post expects.
        assertEquals("East:12,West:9", post(resolve(form.group(1)), pairs.toArray(new String[0])));
    }
}
