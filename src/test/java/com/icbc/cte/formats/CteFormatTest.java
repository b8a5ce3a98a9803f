/*
 * Checks the cte formats defined in dsefmts.xml. It covers text and XML formats of an account
 * context in both directions, currency and date formats, and Java serialization mode.
 * Settings.reset loads dse.ini from the test classpath once, and each test then fetches its format
 * by id with FormatElement.readObject. account() builds the shared fixture: two transaction rows
 * and an owner id with "&", so that XML escaping is exercised.
 */
package com.icbc.cte.formats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icbc.cte.base.CTEException;
import com.icbc.cte.base.Context;
import com.icbc.cte.base.DataElement;
import com.icbc.cte.base.FormatElement;
import com.icbc.cte.base.KeyedCollection;
import com.icbc.cte.base.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cte formats of src/test/resources/cte/dsefmts.xml, read by FormatElement.readObject once
 * Settings.reset has run.
 */
public class CteFormatTest {

    @BeforeClass
    public static void reset() throws Exception {
        // The resource URL goes through toURI and File to become a file-system path.
        Settings.reset(new File(CteFormatTest.class.getResource("/cte/dse.ini").toURI()).getPath(), false);
    }

    private static Context account() throws Exception {
        Context acct = Context.readObject("acctCtx");
        // The dotted numeric step addresses a row of the trans collection; rows 0 and 1 are filled
        // here.
        acct.getElementExt("trans.0.date").setValue("20240101");
        acct.getElementExt("trans.0.amt").setValue("10");
        acct.getElementExt("trans.1.date").setValue("20240102");
        acct.getElementExt("trans.1.amt").setValue("20");
        acct.setValueAt("owner.idNo", "X&1");
        return acct;
    }

    /** A context written as a line of text and as XML; the XML is read back into another context. */
    @Test
    public void contextToTextAndXmlAndBack() throws Exception {
        Context acct = account();
        // The line joins acctNo "001", amount 1234567 written as "12,345.67", "name=alice", then
        // each row's date and amount with no separators.
        assertEquals("00112,345.67name=alice20240101102024010220", FormatElement.readObject("acctText").format(acct));
        String xml = (String) FormatElement.readObject("acctXml").format(acct);
        assertEquals("<acct><no>001</no><amount>1234567</amount><owner><name>alice</name><id>X&amp;1</id></owner>"
                + "<tran><date>20240101</date><amt>10</amt></tran><tran><date>20240102</date><amt>20</amt></tran></acct>", xml);

        Context back = new Context("back");
        // Only the second amount matches ">20<", because the dates are written as ">20240101<".
        // Reading back 25 therefore proves the values come from the XML text.
        FormatElement.readObject("acctXml").unformat(xml.replace(">20<", ">25<"), back);
        assertEquals("001", back.getValueAt("acctNo"));
        // The escaped "X&amp;1" in the XML reads back as "X&1".
        assertEquals("X&1", back.getValueAt("owner.idNo"));
        assertEquals("20240101", back.getValueAt("trans.0.date"));
        assertEquals("25", back.getValueAt("trans.1.amt"));
        try {
            FormatElement.readObject("noFmt");
            fail();
        } catch (CTEException e) {
            assertTrue(e.toString(), e.toString().contains("noFmt"));
        }
    }

    /** Header, constant, attributes bound to data and elements closed by a decorator, both ways. */
    @Test
    public void attributesAndConstants() throws Exception {
        String xml = (String) FormatElement.readObject("msgXml").format(account());
        assertEquals("<?xml  version=\"1.0\" encoding=\"UTF-8\" ?><msg><ver>2</ver><acct no=\"001\"></acct>"
                + "<amount cur=\"CNY\">1234567</amount></msg>", xml);
        Context back = new Context("back");
        // "001" appears only in the no attribute, so the replacement changes just acctNo, and the
        // amount element is changed to 42.
        FormatElement.readObject("msgXml").unformat(xml.replace("001", "777").replace(">1234567<", ">42<"), back);
        assertEquals("777", back.getValueAt("acctNo"));
        assertEquals("42", back.getValueAt("amount"));
    }

    /** Attributes written escaped and read back; undeclared attributes are skipped. */
    @Test
    public void attributesReadBack() throws Exception {
        String xml = (String) FormatElement.readObject("acctAttrXml").format(account());
        assertEquals("<acct><no kind=\"A&amp;B\">001</no><sum><amount cur=\"CNY\">1234567</amount></sum></acct>", xml);
        Context back = new Context("back");
        FormatElement.readObject("acctAttrXml").unformat(xml, back);
        assertEquals("001", back.getValueAt("acctNo"));
        assertEquals("1234567", back.getValueAt("amount"));

        String msg = (String) FormatElement.readObject("msgXml").format(account());
        back = new Context("back");
        // The undeclared branch attribute is skipped while the declared no attribute is still
        // read.
        FormatElement.readObject("msgXml").unformat(msg.replace("no=\"001\"", "no=\"777\" branch=\"9\""), back);
        assertEquals("777", back.getValueAt("acctNo"));
    }

    /** Amounts in the smallest unit: grouping, sign, short values, blank and a new account ("A"). */
    @Test
    public void currencyRules() throws Exception {
        FormatElement amount = FormatElement.readObject("amountText");
        // Amounts are in the smallest unit with two decimals: 1234567 is 12345.67 and is grouped
        // as "12,345.67"; "5" becomes "0.05".
        assertEquals("12,345.67", amount.format(new DataElement("a", "1234567")));
        assertEquals("123,456.78", amount.format(new DataElement("a", "12345678")));
        assertEquals("-12.34", amount.format(new DataElement("a", "-1234")));
        assertEquals("0.05", amount.format(new DataElement("a", "5")));
        // A blank value gives a single space, and "A" gives the fixed-width new-account text
        // instead of a number.
        assertEquals(" ", amount.format(new DataElement("a", "")));
        assertEquals(" 新开户            ", amount.format(new DataElement("a", "A")));
        assertEquals("acct= 新开户            ", FormatElement.readObject("amountIdText").format(new DataElement("acct", "A")));
        assertEquals("acct=1,000.00", FormatElement.readObject("amountIdText").format(new DataElement("acct", "100000")));
    }

    /** A padded amount, one decimal and the capital amount of a value ending in jiao. */
    @Test
    public void currencyEdgeCases() throws Exception {
        // Surrounding spaces are dropped before conversion, so " 100000 " reads as 1000.00.
        assertEquals("1,000.00", FormatElement.readObject("amountText").format(new DataElement("a", " 100000 ")));
        CurrencyStringFormat oneDecimal = new CurrencyStringFormat();
        // decimal is set directly on a format made without a definition; with 1 decimal, 123
        // becomes "12.3".
        oneDecimal.decimal = 1;
        assertEquals("12.3", oneDecimal.format(new DataElement("a", "123")));
        // The expected capital amount reads twelve yuan five jiao and stops there, with nothing
        // written for the zero fen.
        assertEquals("壹拾贰元伍角", oneDecimal.getChineseCurrencyString("1250"));
    }

    /** A date format rearranges the value and applies its decorators. */
    @Test
    public void dateWithDecorator() throws Exception {
        KeyedCollection k = new KeyedCollection("k");
        k.addElement("d", "20240102");
        // The value "20240102" is rearranged as "02.01.2024", and the decorator appends "</d>".
        assertEquals("02.01.2024</d>", FormatElement.readObject("dateText").format(k));
    }

    /** In Java serialization mode the format gives bytes, which read back into the collection. */
    @Test
    public void serializedMode() throws Exception {
        // The format's result is typed Object; in this mode it is a byte array.
        Object bytes = FormatElement.readObject("ownerSer").format(account());
        assertTrue(bytes instanceof byte[]);
        Context back = new Context("back");
        // The owner collection is added to the target first, and unformat fills its name and idNo.
        back.addElement(new KeyedCollection("owner"));
        FormatElement.readObject("ownerSer").unformat(bytes, back);
        assertEquals("alice", back.getValueAt("owner.name"));
        assertEquals("X&1", back.getValueAt("owner.idNo"));
    }

    /** Serialized bytes read back values such as numbers; an object of another class is refused. */
    @Test
    public void serializedModeReadsOnlyValues() throws Exception {
        Context back = new Context("back");
        back.addElement(new KeyedCollection("owner"));
        // The two objects land in name and idNo in order, keeping their types (BigDecimal, and the
        // autoboxed Integer 7), and a non-null result is returned.
        assertNotNull(FormatElement.readObject("ownerSer").unformat(serialized(new BigDecimal("12.50"), 7), back));
        assertEquals(new BigDecimal("12.50"), back.getValueAt("owner.name"));
        assertEquals(7, back.getValueAt("owner.idNo"));

        KeyedCollection owner = new KeyedCollection("owner");
        owner.addElement("name", "bob");
        back = new Context("back");
        back.addElement(owner);
        // An ArrayList as first object is refused: unformat returns null and the existing name
        // "bob" is left unchanged.
        assertNull(FormatElement.readObject("ownerSer").unformat(serialized(new ArrayList<Object>(), "X"), back));
        assertEquals("bob", back.getValueAt("owner.name"));
    }

    private static byte[] serialized(Object... values) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // One ObjectOutputStream writes all values after a single stream header; close flushes it
        // before toByteArray reads the bytes.
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        for (Object value : values) {
            out.writeObject(value);
        }
        out.close();
        return bytes.toByteArray();
    }
}
