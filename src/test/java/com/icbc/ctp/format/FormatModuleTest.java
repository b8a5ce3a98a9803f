/*
 * Tests the XML formatter facade with the format definitions loaded by the running webapp. Each
 * test puts a structure of maps and lists under 'data' in a context and formats it with a named
 * definition. It then checks fragments of the XML after removing the whitespace between tags.
 * Finally it unformats the XML into a fresh context and expects an equal structure. The operation
 * test does the same round trip through the steps of format.fmtround, and the last test checks a
 * flat, comma-separated format.
 */
package com.icbc.ctp.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.format.exception.FormatException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.test.WebApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * XML2ObjectFacade on the format.xml definitions that the started webapp's fmtDefManager module
 * read below contributions/format (src/test/webapp).
 */
public class FormatModuleTest {

    @BeforeClass
    public static void start() throws Exception {
        // Starts the webapp, so the definitions are loaded before any test runs.
        WebApp.url();
    }

    /**
     * Fills a HashMap from alternating key and value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    /** A person with three phones goes to XML and back; a message that is no XML is refused. */
    @Test
    public void formatAndBack() throws Exception {
        // The singleton and the bean registered as fmtDefManager must be the same object.
        assertSame(FmtDefManager.getSinglton(), FileSystemXmlApplicationContext.get("fmtDefManager"));
        List<Object> phones = new ArrayList<Object>();
        phones.add(map("name", "n78"));
        phones.add(map("name", "k750"));
        // A name with '<', '&' and '>' checks that attribute values are escaped on the way out and
        // unescaped on the way back.
        phones.add(map("name", "x<&>"));
        // Each entry of the 'phone' list is written as a phone element inside phones, with its
        // 'name' as the model attribute, as the assertion below shows.
        Map<String, Object> person = map("name", "alice", "age", "24", "phone", phones);
        Context ctx = new Context();
        ctx.setValueAt("data", person);

        String xml = XML2ObjectFacade.format("person", ctx, "UTF-8");
        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
        // replaceAll removes whitespace between tags, so the check does not depend on indentation.
        assertTrue(xml, xml.replaceAll(">\\s+<", "><").contains("<name>alice</name><age>24</age><phones>"
                + "<phone model=\"n78\"></phone><phone model=\"k750\"></phone><phone model=\"x&lt;&amp;&gt;\"></phone></phones>"));
        Context back = new Context();
        XML2ObjectFacade.unFormat("person", xml, back);
        // Map equality compares every key and value, so the read-back value types and the list
        // order must match what was formatted.
        assertEquals(person, back.getValueAt("data"));

        try {
            // The root element is never closed, so unFormat must fail with FORMAT_00001.
            XML2ObjectFacade.unFormat("person", "<person><name>x</name>", new Context());
            fail();
        } catch (FormatException e) {
            assertEquals(EngineExceptionCode.FORMAT_00001, e.getErrorCode());
        }
    }

    /** Comments in a definition, in a list item too, are skipped when writing and reading. */
    @Test
    public void commentsInDefinitions() throws Exception {
        List<Object> phones = new ArrayList<Object>();
        phones.add(map("name", "n78"));
        phones.add(map("name", "k750"));
        Map<String, Object> person = map("name", "alice", "phone", phones);
        Context ctx = new Context();
        ctx.setValueAt("data", person);

        // personNoted's definition contains comments; the output must still hold exactly these
        // elements.
        String xml = XML2ObjectFacade.format("personNoted", ctx, "UTF-8");
        assertTrue(xml, xml.replaceAll(">\\s+<", "><").contains("<person><name>alice</name><phones>"
                + "<phone model=\"n78\"></phone><phone model=\"k750\"></phone></phones></person>"));
        Context back = new Context();
        XML2ObjectFacade.unFormat("personNoted", xml, back);
        assertEquals(person, back.getValueAt("data"));
    }

    /** Lists in list items keep their own sizes, an empty list stays empty, the class attribute makes the map. */
    @Test
    public void listsInListItems() throws Exception {
        List<Object> grades = new ArrayList<Object>();
        // Grade g gets g-1 scores: grade 1 has an empty list, grade 2 has one score, grade 3 has
        // two.
        for (int g = 1; g <= 3; g++) {
            List<Object> scores = new ArrayList<Object>();
            for (int s = 1; s < g; s++) {
                scores.add(map("en", g + "." + s, "cn", "c" + s));
            }
            grades.add(map("no", "" + g, "scores", scores));
        }
        // The teacher text has angle brackets, which must be escaped in element text.
        Map<String, Object> school = map("teacher", "<Wang>", "grades", grades);
        Context ctx = new Context();
        ctx.setValueAt("data", school);

        String xml = XML2ObjectFacade.format("school", ctx, "UTF-8");
        // The word 'wrap' must not appear anywhere in the output, and the teacher text must be
        // escaped.
        assertTrue(xml, !xml.contains("wrap") && xml.contains("<teacher>&lt;Wang&gt;</teacher>"));
        // Grade 1's empty list still produces an empty scores element.
        assertTrue(xml, xml.replaceAll(">\\s+<", "><").contains("<grade no=\"1\"><scores></scores></grade>"));
        Context back = new Context();
        XML2ObjectFacade.unFormat("school", xml, back);
        // The definition's class attribute makes unFormat build a TreeMap; it still equals the
        // HashMap because Map equality ignores the implementing class.
        assertTrue(back.getValueAt("data") instanceof TreeMap);
        assertEquals(school, back.getValueAt("data"));
    }

    /** FormatOpStep and UnFormatOpStep in an operation: the context's data to XML and back. */
    @Test
    public void opSteps() throws Exception {
        List<Object> phones = new ArrayList<Object>();
        phones.add(map("name", "n78"));
        phones.add(map("name", "k750"));
        Map<String, Object> person = map("name", "bob", "age", "31", "phone", phones);
        IContext ctx = ContextUtil.create();
        ctx.put("data", person);
        // The operation's steps read 'data' and write 'xml', then read 'xml' back into 'data'.
        OpAssemblyFactory.getInstance().createOperation("format.fmtround").doExecute(ctx);
        String xml = (String) ctx.get("xml");
        assertTrue(xml, xml.replaceAll(">\\s+<", "><").contains("<phones><phone model=\"n78\"></phone><phone model=\"k750\"></phone></phones>"));
        // The data is a new object equal to the original, so it was rebuilt from the XML.
        assertNotSame(person, ctx.get("data"));
        assertEquals(person, ctx.get("data"));
    }

    /** A simple format writes each token's own value, or the token when the context has none. */
    @Test
    public void simpleFormat() throws Exception {
        Context ctx = new Context();
        ctx.setValueAt("data", map("name", "alice", "age", 24));
        // The tokens give name, age, nosuch and name again: nosuch has no value in the data, so
        // its own text is written, and age comes out as 24 from an Integer.
        assertEquals("alice,24,nosuch,alice", XML2ObjectFacade.format("personLine", ctx, "UTF-8"));
    }
}
