package com.icbc.cte.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icbc.cte.util.XCollUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cte data model read from its XML definitions (src/test/resources/cte): Settings.reset, then
 * contexts, data and services by id.
 */
public class CteDataModelTest {

    @BeforeClass
    public static void reset() throws Exception {
        Settings.reset(new File(CteDataModelTest.class.getResource("/cte/dse.ini").toURI()).getPath(), false);
    }

    /** A context comes with its data, its parent's data and the services of both, by alias. */
    @Test
    public void contextFromDefinitions() throws Exception {
        Context acct = Context.readObject("acctCtx");
        assertEquals("branchCtx", acct.getParent().getName());
        assertEquals("001", acct.getValueAt("acctNo"));
        assertEquals("alice", acct.getValueAt("owner.name"));
        assertEquals("0200", acct.getValueAt("branch"));
        acct.setValueAt("owner.idNo", "ID9");
        assertEquals("ID9", acct.getValueAt("owner.idNo"));
        acct.getElementExt("trans.0.amt").setValue("10");
        acct.getElementExt("trans.1.amt").setValue("20");
        acct.setValueAt("trans.1.date", "20240102");
        assertEquals(2, ((IndexedCollection) acct.getValueAt("trans")).size());
        assertEquals("10", acct.getValueAt("trans.0.amt"));
        assertEquals("20240102", acct.getValueAt("trans.1.date"));
        assertEquals("journalSvc", acct.getService("journal").getId());
        assertEquals("auditSvc", acct.getService("audit").getId());
        assertNull(acct.getService("nosuch"));
    }

    /** Unknown definitions and data are reported. */
    @Test
    public void unknownIdsFail() throws Exception {
        try {
            Context.readObject("noCtx");
            fail();
        } catch (CTEException e) {
            assertTrue(e.toString(), e.toString().contains("noCtx"));
        }
        try {
            Context.readObject("acctCtx").getValueAt("nosuch");
            fail();
        } catch (CTEObjectNotFoundException e) {
            assertTrue(e.toString(), e.toString().contains("context=branchCtx"));
        }
        // a context whose parent cannot be read is reported, not handed out without its parent
        try {
            Context.readObject("orphanCtx");
            fail();
        } catch (CTEException e) {
            assertTrue(e.toString(), e.toString().contains("orphanCtx"));
        }
    }

    /** The data of refKColl is the data the core view of the context (get, OGNL) works on. */
    @Test
    public void refKCollIsTheCoreData() throws Exception {
        Context acct = Context.readObject("acctCtx");
        assertEquals("001", acct.get("acctNo"));
        acct.setValueAt("amount", "5");
        assertEquals("5", acct.getData().get("amount"));
    }

    /** An element the data reader does not know is left out; the rest of the collection is read. */
    @Test
    public void unknownDataElementSkipped() throws Exception {
        KeyedCollection acct = (KeyedCollection) DataElement.readObject("acctData");
        assertTrue(acct.containsKey("trans"));
        assertFalse(acct.containsKey("note"));
        assertFalse(acct.containsKey("remark"));
    }

    /** getElementExt hands out a plain value that exists; a dotted index reaches into a plain list. */
    @Test
    public void plainValuesInPaths() throws Exception {
        KeyedCollection k = new KeyedCollection("k");
        k.addElement("v", "keep");
        assertEquals("keep", k.getElementExt("v").getValue());
        assertEquals("keep", k.getValueAt("v"));
        List<String> names = new ArrayList<String>(Arrays.asList("a", "b", "c"));
        k.addElement("names", names);
        assertEquals("b", k.getValueAt("names.1"));
        k.setValueAt("names.2", "C");
        assertEquals("C", names.get(2));
    }

    /** put on a name that exists stores the new value and hands back the old one. */
    @Test
    public void putReplacesAnExistingValue() throws Exception {
        KeyedCollection k = new KeyedCollection("k");
        k.addElement("v", "old");
        assertEquals("old", XCollUtil.put(k, "v", "new"));
        assertEquals("new", k.getValueAt("v"));
    }

    /** An element added twice under one name is listed once, so one removal leaves it out. */
    @Test
    public void elementAddedTwiceIsRemovedOnce() throws Exception {
        KeyedDataCollectionBak k = new KeyedDataCollectionBak("k");
        k.addElement(new DataElement("a", "1"));
        k.addElement(new DataElement("a", "2"));
        k.removeElementAt("a");
        assertEquals(0, k.size());
        assertEquals("<kColl id= k>\n</kColl>\n", k.toString());
    }
}
