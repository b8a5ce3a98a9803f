package com.icbc.ctp.newfmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.test.WebApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * IFormat and UnFormat on the fmtdef.xml definitions that the started webapp's newFmtDefManager
 * module read below contributions/newfmt (src/test/webapp).
 */
public class NewFmtModuleTest {

    @BeforeClass
    public static void start() throws Exception {
        WebApp.url();
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    /** An order with a customer and three items goes to XML and back; an unknown id is refused. */
    @Test
    public void formatAndBack() throws Exception {
        assertSame(FmtDefManager.get(), FileSystemXmlApplicationContext.get("newFmtDefManager"));
        IContext ctx = new Context();
        ctx.setValueAt("orderNo", "O-1");
        ctx.setValueAt("note", "a<b & c");
        ctx.setValueAt("customer", map("name", "Ann & Bo"));
        List<Object> items = new ArrayList<Object>();
        for (int i = 1; i <= 3; i++) {
            items.add(map("sku", "S" + i, "qty", "" + i * 2));
        }
        ctx.setValueAt("items", items);

        String xml = IFormat.F.format("order", ctx);
        assertEquals("<order no=\"O-1\"><note><![CDATA[a<b & c]]></note><customer><name>Ann &amp; Bo</name></customer>"
                + "<item sku=\"S1\"><qty>2</qty></item><item sku=\"S2\"><qty>4</qty></item><item sku=\"S3\"><qty>6</qty></item></order>", xml);
        IContext back = UnFormat.get().unformat("order", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml, new Context());
        assertEquals(ctx.getData(), back.getData());

        try {
            UnFormat.get().unformat("noFmt", xml, new Context());
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("noFmt not found"));
        }
    }

    /** NewFmtOpStep and NewUnFmtOpstep in an operation: an order written, a reply of two rows read. */
    @Test
    public void opSteps() throws Exception {
        IContext ctx = ContextUtil.create();
        ctx.put("orderNo", "O-2");
        ctx.put("note", "n");
        ctx.put("customer", map("name", "Cy"));
        List<Object> items = new ArrayList<Object>();
        items.add(map("sku", "S1", "qty", "1"));
        items.add(map("sku", "S2", "qty", "5"));
        ctx.put("items", items);
        ctx.put("reply", "<list><entry><v>ok</v></entry><entry><v>a&amp;b</v></entry></list>");
        OpAssemblyFactory.getInstance().createOperation("newfmt.newfmtround").doExecute(ctx);
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><order no=\"O-2\"><note><![CDATA[n]]></note>"
                + "<customer><name>Cy</name></customer><item sku=\"S1\"><qty>1</qty></item><item sku=\"S2\"><qty>5</qty></item></order>",
                ctx.get("xml"));
        assertEquals("[{v=ok}, {v=a&b}]", ctx.get("rows").toString());
    }

    /** Fixed-length fields are written once each, and read back without their padding only. */
    @Test
    public void fixedLengthFields() throws Exception {
        IContext ctx = new Context();
        ctx.setValueAt("code", "100");
        ctx.setValueAt("name", "ab");
        String xml = IFormat.F.format("rec", ctx);
        assertEquals("<rec>00100ab____</rec>", xml);
        assertEquals(ctx.getData(), UnFormat.get().unformat("rec", xml, new Context()).getData());

        // A field without a value is all padding, so the next field keeps its place.
        IContext noCode = new Context();
        noCode.setValueAt("name", "ab");
        assertEquals("<rec>00000ab____</rec>", IFormat.F.format("rec", noCode));
    }

    /** The object and loop element names a fmtdef sets apply to that fmtdef only. */
    @Test
    public void elementNamesPerDefinition() throws Exception {
        IContext ctx = new Context();
        List<Object> rows = new ArrayList<Object>();
        rows.add(map("v", "v0"));
        rows.add(map("v", "v1"));
        ctx.setValueAt("rows", rows);
        ctx.setValueAt("who", map("n", "N1"));
        assertEquals("<list><entry><v>v0</v></entry><entry><v>v1</v></entry></list>", IFormat.F.format("rows", ctx));
        assertEquals("<doc><who><n>N1</n></who></doc>", IFormat.F.format("who", ctx));
    }
}
