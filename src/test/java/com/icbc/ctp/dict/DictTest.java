/*
 * Checks the dictionaries the platform loads from LARVA_DIC_DEFINE once JdbcTestSupport has
 * started. It covers DictServlet's JSON answers, lookups and option tags through DictUtil, reloads
 * forced through DbDictReader, and static dictionaries read from dict-static.xml. Several tests
 * change ctp_test.dict_item or insert into larva_dic_define over plain JDBC, then call
 * getDictionaryByNameAndLanguage with true to reload before asking DictUtil. Every definition a
 * test inserts is deleted in a finally block, so other tests see the table as it was. The reload
 * tests also check that a reload that fails keeps the dictionary that was loaded before.
 */
package com.icbc.ctp.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.icbc.ctp.dict.exception.DictObjectCreateException;
import com.icbc.ctp.dict.util.DbDictReader;
import com.icbc.ctp.dict.util.DictManager;
import com.icbc.ctp.dict.util.DictUtil;
import com.icbc.ctp.jdbc.JdbcTestSupport;
import com.icbc.ctp.test.WebApp;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dictionaries loaded at the platform's start from LARVA_DIC_DEFINE (common/dict.xml, modules
 * dictManager and dbDictReader), looked up through DictServlet and DictUtil.
 */
public class DictTest {

    @BeforeClass
    public static void start() throws Exception {
        JdbcTestSupport.start();
        // the webapp may have started before the test rows were there: load again as the module did
        DictManager.getInstance().initialize();
    }

    @Test
    public void dictServletAnswersJson() throws Exception {
        // The entries come in dictionary order, G before R. dictlang=fr selects the French values.
        assertEquals("[{\"value\":\"Vert\",\"key\":\"G\"},{\"value\":\"Rouge\",\"key\":\"R\"}]",
                WebApp.get("/DictServlet?format=json&dicttype=TEST_COLOR&dictname=larva&dictlang=fr").trim());
        // No dictlang is given here. The values match the English ones that DictUtil returns for
        // TEST_SIZE in lookupsAndRefresh.
        assertEquals("[{\"value\":\"Small\",\"key\":\"S\"},{\"value\":\"Large\",\"key\":\"L\"}]",
                WebApp.get("/DictServlet?format=json&dicttype=TEST_SIZE&dictname=larva").trim());
        // An unknown dicttype answers an empty JSON array rather than an error.
        assertEquals("[]", WebApp.get("/DictServlet?format=json&dicttype=NO_SUCH&dictname=larva").trim());
    }

    @Test
    public void lookupsAndRefresh() throws Exception {
        // The last argument is returned when the code has no entry, as the lookup of code 9 shows
        // next.
        assertEquals("Beijing", DictUtil.getDictTagsByText("TEST_CITY", "larva", "en", "3", "?"));
        assertEquals("?", DictUtil.getDictTagsByText("TEST_CITY", "larva", "en", "9", "?"));
        // Each entry becomes one option line ending in a newline, with the key as value and the
        // value as text, in dictionary order.
        assertEquals("<option value=\"S\">Small</option>\n<option value=\"L\">Large</option>\n",
                DictUtil.getOptionTags("TEST_SIZE", "larva", "en"));

        Connection con = JdbcTestSupport.connect();
        try {
            // Changes the English value of COLOR/G directly in the table that the dictionaries
            // read.
            PreparedStatement ps = con.prepareStatement("update ctp_test.dict_item set dvalue = ? where dtype = ? and dcode = ? and dlang = ?");
            ps.setString(1, "Verde");
            ps.setString(2, "COLOR");
            ps.setString(3, "G");
            ps.setString(4, "en");
            ps.executeUpdate();
        } finally {
            con.close();
        }
        // The loaded dictionary still answers Green, because nothing has reloaded it yet.
        assertEquals("Green", DictUtil.getDictTagsByText("TEST_COLOR", "larva", "en", "G", null));
        // Passing true reloads TEST_COLOR from the table, so the returned map already holds Verde,
        // and DictUtil returns it from then on.
        assertEquals("Verde", DbDictReader.getInstance().getDictionaryByNameAndLanguage("TEST_COLOR", "en", true).get("G"));
        assertEquals("Verde", DictUtil.getDictTagsByText("TEST_COLOR", "larva", "en", "G", null));
        // The French entries of the same dictionary are still served after the English reload.
        assertEquals("Rouge", DictUtil.getDictTagsByText("TEST_COLOR", "larva", "fr", "R", null));
    }

    @Test
    public void refreshLoadsADictionaryDefinedSinceTheStartWithItsOwnOrder() throws Exception {
        Connection con = JdbcTestSupport.connect();
        try {
            // Defines TEST_LATE after the start, with a where clause that orders codes descending.
            // The doubled quotes escape COLOR inside the SQL literal.
            con.createStatement().execute("insert into larva_dic_define (dictname, tablename, key_column_name,"
                    + " value_column_name, where_clause, sql_clause, language_column_name) values ('TEST_LATE',"
                    + " 'ctp_test.dict_item', 'dcode', 'dvalue', 'where dtype = ''COLOR'' order by dcode desc', '', 'dlang')");
            // The reload with true finds the new definition; DictUtil then answers from it without
            // another reload.
            assertEquals("Vert", DbDictReader.getInstance().getDictionaryByNameAndLanguage("TEST_LATE", "fr", true).get("G"));
            assertEquals("Rouge", DictUtil.getDictTagsByText("TEST_LATE", "larva", "fr", "R", null));
        } finally {
            // Removes the definition even when an assertion above failed.
            con.createStatement().execute("delete from larva_dic_define where dictname = 'TEST_LATE'");
            con.close();
        }
    }

    @Test
    public void refreshThatCannotReadKeepsTheDictionary() throws Exception {
        Connection con = JdbcTestSupport.connect();
        try {
            con.createStatement().execute("insert into larva_dic_define (dictname, tablename, key_column_name,"
                    + " value_column_name, where_clause, sql_clause, language_column_name) values ('TEST_GONE',"
                    + " 'ctp_test.dict_item', 'dcode', 'dvalue', 'where dtype = ''COLOR''', '', 'dlang')");
            // The first reload reads TEST_GONE from the real table.
            assertEquals("Rouge", DbDictReader.getInstance().getDictionaryByNameAndLanguage("TEST_GONE", "fr", true).get("R"));
            // Points the definition at a table that does not exist, so the next reload cannot read
            // it.
            con.createStatement().execute("update larva_dic_define set tablename = 'ctp_test.no_such_table' where dictname = 'TEST_GONE'");
            try {
                // The failing reload must throw IllegalStateException instead of replacing the
                // dictionary.
                DbDictReader.getInstance().getDictionaryByNameAndLanguage("TEST_GONE", "fr", true);
                fail("a read that fails is no refresh");
            } catch (IllegalStateException e) {
                // the dictionary read before stays
            }
            // The entry read before is still served.
            assertEquals("Rouge", DictUtil.getDictTagsByText("TEST_GONE", "larva", "fr", "R", null));
        } finally {
            con.createStatement().execute("delete from larva_dic_define where dictname = 'TEST_GONE'");
            con.close();
        }
    }

    @Test
    public void staticDictionariesComeFromDictprocedureop() throws Exception {
        File dir = new File(WebApp.dir(), "WEB-INF/config/contributions/jdbc");
        // Loads the dictionaries described in dict-static.xml, from the jdbc contributions of the
        // started webapp, by file path.
        DictManager.getInstance().initialize(new File(dir, "dict-static.xml").getPath());
        assertEquals("Rouge", DictUtil.getDictTagsByText("COLOR", "items", "fr", "R", null));
        assertEquals("Large", DictUtil.getDictTagsByText("SIZE", "items", "en", "L", null));
        // The six-argument form, with a null language and the extra argument B1, must still find
        // Vert for G.
        assertEquals("Vert", DictUtil.getDictTagsByText("FR", "items", null, "G", null, "B1"));
        // The database dictionary TEST_CITY still answers after the static load.
        assertEquals("Paris", DictUtil.getDictTagsByText("TEST_CITY", "larva", "en", "1", null));

        try {
            // dict-broken.xml must make initialize throw DictObjectCreateException.
            DictManager.getInstance().initialize(new File(dir, "dict-broken.xml").getPath());
            fail("the procedure answers an error code for a missing table");
        } catch (DictObjectCreateException e) {
            // the dictionaries loaded before stay
        }
        // Checked after the failed load: COLOR from dict-static.xml still answers.
        assertEquals("Rouge", DictUtil.getDictTagsByText("COLOR", "items", "fr", "R", null));
    }
}
