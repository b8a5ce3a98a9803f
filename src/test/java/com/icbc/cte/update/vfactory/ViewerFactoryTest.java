/*
 * Posts viewtest.vtsales.op to /WithoutSessionServlet through sales() and checks the body and
 * content type of each viewer. With respType text the answer is one context value, with json a
 * Velocity template's output, with chart a JPEG image. The database comes up once before the
 * tests, through JdbcTestSupport.start.
 */
package com.icbc.cte.update.vfactory;

import static com.icbc.ctp.channel.http.Channel.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icbc.ctp.jdbc.JdbcTestSupport;
import com.icbc.ctp.test.WebApp;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The viewer of an operation chosen by dse_replyPage and respType (UpdateViewerHandler and the
 * factories of cte.update.vfactory): text, JSON through a Velocity template, a chart as JPEG. The
 * operation viewtest.vtsales answers the regions with at least minQty units (list, totalNum) and
 * their bar chart salesChart.
 */
public class ViewerFactoryTest {

    @BeforeClass
    public static void start() throws Exception {
        JdbcTestSupport.start();
    }

    /**
     * Writes the form and returns the connection unread. The caller then reads the body with
     * WebApp.read or getInputStream, and only after that checks the content type.
     */
    private static HttpURLConnection sales(String minQty, String respType, String replyPage) throws Exception {
        HttpURLConnection c = WebApp.open("/WithoutSessionServlet");
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form("action", "viewtest.vtsales.op", "minQty", minQty, "respType", respType, "dse_replyPage",
                replyPage).getBytes("UTF-8"));
        out.close();
        return c;
    }

    @Test
    public void textAnswersTheValueOfTheReplyPageKey() throws Exception {
        HttpURLConnection c = sales("5", "text", "totalNum");
        assertEquals("3", WebApp.read(c)); // a Long
        assertEquals("text/plain;charset=utf-8", c.getContentType());
        // A reply-page key missing from the context gives an empty body, not an error page.
        assertEquals("", WebApp.read(sales("5", "text", "nosuch")));
    }

    @Test
    public void jsonRendersTheTemplateOverTheContext() throws Exception {
        HttpURLConnection c = sales("5", "json", "ctp/turnpage.vm");
        // Totals come first, then the rows in region order. trim drops the whitespace the template
        // adds around them.
        assertEquals("[{\"totalNum\":3},{\"region\":\"East\",\"amount\":340.5,\"qty\":12},"
                + "{\"region\":\"North\",\"amount\":120,\"qty\":7},{\"region\":\"West\",\"amount\":210.25,\"qty\":9}]",
                WebApp.read(c).trim());
        assertEquals("application/json;charset=utf-8", c.getContentType());

        // A missing template answers a text error starting with channel4ctp-0002 that names the
        // template it could not find.
        String failed = WebApp.read(sales("5", "json", "viewtest/nosuch.vm"));
        assertTrue(failed, failed.startsWith("errorCode=channel4ctp-0002")
                && failed.contains("ResourceNotFoundException: Unable to find resource 'viewtest/nosuch.vm'"));
    }

    @Test
    public void chartIsWrittenAsJpeg() throws Exception {
        // minQty 1 keeps every region. The 400 and 300 of the reply page come back as the image's
        // width and height.
        HttpURLConnection c = sales("1", "chart", "chart:0.9,salesChart,400,300");
        assertEquals("image/jpeg", c.getContentType());
        BufferedImage image = ImageIO.read(c.getInputStream());
        assertEquals(400, image.getWidth());
        assertEquals(300, image.getHeight());
    }
}
