/*
 * Drives operations of the started webapp over HTTP with Channel's helpers; login signs in a user
 * and returns the session id that later posts carry as dse_sessionId. The tests cover .op through
 * reply pages and text replies, indexed form fields, .opg XML in and out (including typed values,
 * nulls and refused types), a hand-built multipart upload, and the /servlet/ compatibility chain
 * with repeat sign-in and sign-off. The database starts once before the class.
 */
package com.icbc.ctp.channel.http;

import static com.icbc.ctp.channel.http.Channel.errors;
import static com.icbc.ctp.channel.http.Channel.form;
import static com.icbc.ctp.channel.http.Channel.login;
import static com.icbc.ctp.channel.http.Channel.post;
import static com.icbc.ctp.channel.http.Channel.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icbc.ctp.jdbc.JdbcTestSupport;
import com.icbc.ctp.test.WebApp;

import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Operations by HTTP: a.b.op through the handler chain with its reply page, a.b.opg through
 * AjaxBizProcessor (and DebugProcessor), an upload reaching an operation, and the compatibility
 * chain of /servlet/*.
 */
public class OperationTest {

    private static final String PARAMS = "<root><params><param><key>qty</key><value>3</value></param>"
            + "<param><key>price</key><value>9.99</value></param><param><key>item</key><value>cap</value></param>"
            + "</params><data/></root>";

    @BeforeClass
    public static void start() throws Exception {
        JdbcTestSupport.start();
    }

    @Test
    public void opRunsInTheSessionAndAnswersThroughItsReplyPage() throws Exception {
        String s = login("opuser");
        String page = post("/channeltest.calc.op", "dse_sessionId", s, "qty", "4", "price", "1.25", "item", "ink",
                "dse_replyPage", "channeltest/oppage.jsp");
        // 4 × 1.25 = 5.00, and the label is the item upper-cased (ink gives INK).
        assertEquals("5.00", value(page, "total"));
        assertEquals("INK", value(page, "label"));
        assertEquals("{name=Opuser, id=opuser}", value(page, "sessCtx.user"));
        // module injection: the session module sessCtx.ctCart
        assertEquals("{}", value(page, "sessCtx.ctCart"));

        // The same operation by GET with the form as query string; respType text with
        // dse_replyPage label answers the bare label.
        HttpURLConnection c = WebApp.open("/channeltest.calc.op?" + form("dse_sessionId", s, "qty", "2", "price",
                "1", "item", "ink", "respType", "text", "dse_replyPage", "label"));
        assertEquals("INK", WebApp.read(c));
        assertEquals("text/plain;charset=utf-8", c.getContentType());

        // An unknown respType such as pdf is refused with update4ctp-0008 on the error page.
        assertTrue(errors(post("/channeltest.calc.op", "dse_sessionId", s, "qty", "1", "item", "a", "respType", "pdf",
                "dse_replyPage", "label")).contains("update4ctp-0008"));
        // With neither respType nor dse_replyPage the answer is an empty body.
        assertEquals("", post("/channeltest.calc.op", "dse_sessionId", s, "qty", "1", "price", "1", "item", "a"));
    }

    @Test
    public void indexedFieldsFillAListOfRows() throws Exception {
        String s = login("rowuser");
        // rows[i].a builds a list of maps in index order; in the nested case a skipped index 0
        // becomes an empty map.
        assertEquals("[{a=x}, {a=y}]", post("/channeltest.calc.op", "dse_sessionId", s, "qty", "1", "price", "1",
                "item", "ink", "rows[0].a", "x", "rows[1].a", "y", "respType", "text", "dse_replyPage", "rows"));
        // rows within rows
        assertEquals("[{items=[{}, {q=v}]}]", post("/channeltest.calc.op", "dse_sessionId", s, "qty", "1", "price",
                "1", "item", "ink", "rows[0].items[1].q", "v", "respType", "text", "dse_replyPage", "rows"));
        // a form has no more rows than parameters
        String page = post("/channeltest.calc.op", "dse_sessionId", s, "qty", "1", "price", "1", "item", "ink",
                "rows[100000].a", "z", "respType", "text", "dse_replyPage", "rows");
        // An index of 100000 is refused as a submit-expression error, so a single parameter cannot
        // grow a list that long.
        assertTrue(page, errors(page).contains("JSP submit expression rows[100000].a error"));
    }

    @Test
    public void opgAnswersTheOutputsAsXml() throws Exception {
        String data = "<data __type=\"java:java.util.LinkedHashMap\"><total __type=\"java:java.math.BigDecimal\">29.97"
                + "</total><label __type=\"java:java.lang.String\">CAP</label></data>";
        // The plain path wraps the data in root. Under /debug with __debug true the data comes
        // back without it.
        assertEquals("<root>" + data + "</root>", post("/channeltest.calc.opg", "__ajaxParam", PARAMS));
        assertEquals(data, post("/debug/channeltest.calc.opg", "__ajaxParam", PARAMS, "__debug", "true"));

        // Truncated XML answers an exceptions envelope holding PROCESSOR_DEBUG_00004 and the
        // SAXParseException.
        String failed = post("/channeltest.calc.opg", "__ajaxParam", "<root><params>");
        assertTrue(failed, failed.startsWith("<exceptions><invalid>PROCESSOR_DEBUG_00001</invalid>"));
        assertTrue(failed, failed.contains("<code>PROCESSOR_DEBUG_00004</code>") && failed.contains("SAXParseException"));
        // An operation name that does not exist answers CORE_00056.
        failed = post("/channeltest.nosuch.opg", "__ajaxParam", PARAMS);
        assertTrue(failed, failed.contains("<code>CORE_00056</code>"));
    }

    /** A map input takes plain values by their type; a class that no declared type asks for is refused. */
    @Test
    public void opgReadsOnlyValuesIntoAMap() throws Exception {
        String read = post("/enginetest.etopts.opg", "__ajaxParam", "<root><params/><data><opts><mode>fast</mode>"
                + "<limit __type=\"java:java.math.BigDecimal\">2.5</limit></opts></data></root>");
        // The answer carries an empty data map; what is checked is that the plain and BigDecimal
        // values are read without an exceptions envelope.
        assertEquals("<root><data __type=\"java:java.util.LinkedHashMap\"/></root>", read);
        String refused = post("/enginetest.etopts.opg", "__ajaxParam", "<root><params/><data><opts><mode>fast</mode>"
                + "<receipt __type=\"java:com.icbc.ctp.engine.event.api.receipt.ReceiptorInfo\"><eventId>x</eventId>"
                + "</receipt></opts></data></root>");
        // A ReceiptorInfo inside the map is refused with PROCESSOR_DEBUG_00005 rather than built.
        assertTrue(refused, refused.contains("<code>PROCESSOR_DEBUG_00005</code>"));
    }

    /** A null item of a list or array, or property of a data object, is read and answered as null, not as "" or 0. */
    @Test
    public void opgKeepsNulls() throws Exception {
        String rows = "<rows __collection=\"list\"><item __type=\"java:java.lang.String\">a</item><item __null=\"true\"/>"
                + "<item __collection=\"array\" __type=\"java:java.lang.Integer[]\"><item __null=\"true\"/></item></rows>";
        String read = post("/enginetest.etecho.opg", "__ajaxParam", "<root><params/><data>" + rows
                + "<row __type=\"sdo:AnyType\"><echoNote __null=\"true\"/></row></data></root>");
        // The rows come back unchanged, nulls included. The row comes back with no children and
        // with its type written as sdo:com.icbc.ctp.das.datatype#AnyType.
        assertEquals("<root><data __type=\"java:java.util.LinkedHashMap\">" + rows
                + "<row __type=\"sdo:com.icbc.ctp.das.datatype#AnyType\"/></data></root>", read);
    }

    @Test
    public void uploadReachesTheOperation() throws Exception {
        String s = login("upuser");
        String boundary = "b5bound";
        // The multipart body is built by hand, one part per field and then the file part. Each
        // part ends in CRLF before the next boundary, and the last boundary ends in --.
        StringBuilder body = new StringBuilder();
        String[][] fields = { { "dse_sessionId", s }, { "note", "two lines" }, { "respType", "text" },
                { "dse_replyPage", "saved" } };
        for (String[] f : fields) {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(f[0])
                    .append("\"\r\n\r\n").append(f[1]).append("\r\n");
        }
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"upfile\"; ")
                .append("filename=\"up.txt\"\r\nContent-Type: text/plain\r\n\r\nline one\nline two\n\r\n--")
                .append(boundary).append("--\r\n");
        HttpURLConnection c = WebApp.open("/channeltest.upload.op");
        c.setDoOutput(true);
        // The boundary in this header must match the one used in the body, or the parts cannot be
        // split.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // The answer names the file and its 18 bytes, carries the note field, then repeats the
        // content.
        assertEquals("up.txt (18 bytes, two lines): line one\nline two\n", WebApp.read(c));
    }

    @Test
    public void compatibilityChainRunsDseOperations() throws Exception {
        // Old-style calls pick the operation with dse_operationName rather than the URL path.
        String page = post("/servlet/signin", "dse_operationName", "channeltest.oldsignin", "userId", "carol",
                "dse_replyPage", "channeltest/oppage.jsp");
        assertEquals("carol", value(page, "sessCtx.userId"));
        String s = value(page, "sessCtx.dse_sessionId");
        String req = "/servlet/com.icbc.cte.cs.servlet.CSReqServlet";
        assertEquals("Hello carol, tea x2", post(req, "dse_operationName", "channeltest.greet", "dse_sessionId", s,
                "item", "tea", "qty", "2", "respType", "text", "dse_replyPage", "greeting"));

        // a second sign-in of carol ends the first session (UserRepeatHandler)
        String s2 = value(post("/servlet/signin", "dse_operationName", "channeltest.oldsignin", "userId", "carol",
                "dse_replyPage", "channeltest/oppage.jsp"), "sessCtx.dse_sessionId");
        // After carol signs in again, her first session id is refused with channel4ctp-0034.
        assertTrue(errors(post(req, "dse_operationName", "channeltest.greet", "dse_sessionId", s)).contains(
                "channel4ctp-0034"));

        // Sign-off ends s2 as well, so after that both of carol's sessions are refused.
        page = post("/servlet/com.icbc.cte.servlet.CTESignOffServlet", "dse_sessionId", s2);
        assertTrue(page, page.contains("The session " + s2 + " has ended."));
        assertTrue(errors(post(req, "dse_operationName", "channeltest.greet", "dse_sessionId", s2)).contains(
                "channel4ctp-0034"));
    }
}
