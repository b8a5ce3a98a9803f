/*
 * Drives the started webapp's control server as the monitoring centre would. Each test builds a
 * command XML with control, param or statistics. send frames that XML with a six-digit length and
 * the fixed HEAD, writes it on a fresh socket, checks the echoed header and length, and returns
 * the reply's XML. The tests then check the reply's STATUS and MSG, the MonitorManager singleton's
 * in-memory state and the CTP_MX rows. The class-level start and stop load and later remove the
 * host's monitoring rows, so the changes made here do not outlive the class.
 */
package com.icbc.ctp.mx;

import static com.icbc.ctp.jdbc.JdbcTestSupport.query;
import static com.icbc.ctp.mx.MxTestSupport.HOST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icbc.cte.mc.util.MonitorManager;
import com.icbc.ctp.tc.services.TCPServerService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The monitoring centre's control commands, sent as framed GBK messages (6-digit length of the XML
 * bytes + 24, 18 more header characters, the XML) to the TCPServerService module of the started
 * webapp; each is applied in memory and in the CTP_MX tables and answered on the same connection.
 */
public class ControlServerTest {

    /**
     * These are eighteen fixed characters (2+4+8+4) that follow the length; with the six length
     * digits they make the 24 counted in every frame, and the server must echo them unchanged.
     */
    private static final String HEAD = "01" + "0000" + "00000000" + "0000";

    @BeforeClass
    public static void start() throws Exception {
        MxTestSupport.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        MxTestSupport.stop();
    }

    @Test
    public void commandsOfEachKindAreAppliedAndAnswered() throws Exception {
        // a switch: collection (2) of the statistics channel (3) closed
        String reply = send(control("2", "3", "0", ""));
        // The reply carries the request's type, and STATUS 0 for an applied command.
        assertTrue(reply, reply.contains("type=\"BAMC_TURNONOFF\"") && reply.contains("<STATUS>0</STATUS>"));
        // Channel 3's collection switch is now closed in memory, and the same change is persisted
        // below.
        assertFalse(MonitorManager.getInstance().isCollectionSwitchOpen("3"));
        // The row for this host, switch type 2 and channel 3 now holds action 0.
        assertEquals("0", query("select action from ctp_mx_monitor_flag where hostname = ? and switchtype = '2'"
                + " and channeltype = '3'", HOST));
        // modifyuser records the request's from attribute, F-AMC.
        assertEquals("F-AMC", query("select modifyuser from ctp_mx_monitor_flag where hostname = ? and switchtype = '2'"
                + " and channeltype = '3'", HOST));

        // an ARM parameter: every 30 s (type 3 stands for 1) for one operation, a new entry
        reply = send(param("3", "30", "MxTest.MxPing"));
        assertTrue(reply, reply.contains("<TYPE>1</TYPE><VALUE>30</VALUE>") && reply.contains("<STATUS>0</STATUS>"));
        // The in-memory ARM entry is keyed by the lower-case code, while the table keeps opname as
        // sent, MxTest.MxPing.
        assertEquals(30, MonitorManager.getInstance().getArmConfig().getConfig("mxtest.mxping").getValue());
        // The concatenation reads paramtype 1, value 30 and action 1, so the new entry is stored
        // with its switch open.
        assertEquals("1|30|1", query("select paramtype || '|' || paramvalue || '|' || action from ctp_mx_arm_config"
                + " where hostname = ? and opname = 'MxTest.MxPing'", HOST));

        // the ARM switch of that operation (channel 5 with a tranCode) closed
        reply = send(control("1", "5", "0", "<tranCode>mxtest.mxping</tranCode>"));
        assertTrue(reply, reply.contains("<STATUS>0</STATUS>"));
        assertFalse(MonitorManager.getInstance().getArmConfig().isSwitchOpen("mxtest.mxping"));
        // The stored action of that operation's row turns to 0 as well.
        assertEquals("0", query("select action from ctp_mx_arm_config where hostname = ? and opname = 'MxTest.MxPing'", HOST));

        // statistics parameters: a valve of parallelNum (0010) for one operation, and an unknown id
        reply = send(statistics(row("r1", "001", "0010", "mxtest.mxping", "7", "1"),
                row("r2", "001", "0077", "", "7", "1")));
        // Each row is answered on its own: r1, a known parameter, gets STATUS 0.
        assertTrue(reply, reply.contains("<ID>r1</ID><TYPE>001</TYPE><PARAMID>0010</PARAMID><STATUS>0</STATUS>"));
        // The unknown PARAMID 0077 gets STATUS 1 with its message, while r1 is still applied.
        assertTrue(reply, reply.contains("<ID>r2</ID><TYPE>001</TYPE><PARAMID>0077</PARAMID><STATUS>1</STATUS>"
                + "<MSG>no such param</MSG>"));
        // The value 7 sent as VALUE1 becomes the first valve entry of parallelNum for that
        // tranCode, and the valve table holds the same value.
        assertEquals("7", MonitorManager.getInstance().getStatisticsParam("parallelNum").getValve().get("mxtest.mxping")
                .get(0).getValue());
        assertEquals("7", query("select valve from ctp_mx_statistics_valve where name = 'parallelNum'"
                + " and trancode = 'mxtest.mxping'"));
    }

    @Test
    public void aBadValueIsAnsweredWithStatusTwo() throws Exception {
        String reply = send(control("2", "9", "1", ""));
        // An undefined channel type gets STATUS 2; the expected message is compared exactly,
        // full-width colon included.
        assertTrue(reply, reply.contains("<STATUS>2</STATUS><MSG>Undefined switch instructions about channelType：9</MSG>"));
        reply = send(param("7", "1", ""));
        // An undefined parameter type 7 is refused with STATUS 2 as well.
        assertTrue(reply, reply.contains("<STATUS>2</STATUS><MSG>undefine type parameter</MSG>"));
        // The refused commands leave channel 1's collection switch open.
        assertTrue(MonitorManager.getInstance().isCollectionSwitchOpen("1"));
    }

    /** Sends one frame on a new connection; the reply, checked for its header. */
    private static String send(String xml) throws Exception {
        // The dialled port is the server module's own, on loopback.
        TCPServerService server = (TCPServerService) MxTestSupport.module("TCPServerService");
        // The length is counted in GBK bytes, not characters: the statistics rows' non-ASCII NAME
        // text takes two bytes per character, so xml.length() would undercount.
        byte[] body = xml.getBytes("GBK");
        Socket s = new Socket("127.0.0.1", server.getPort());
        try {
            // A ten-second read timeout makes a silent server fail the test with an exception
            // instead of hanging it.
            s.setSoTimeout(10000);
            // For example, a 300-byte body is framed as "000324" + HEAD + xml.
            s.getOutputStream().write((String.format("%06d", body.length + 24) + HEAD + xml).getBytes("GBK"));
            InputStream in = s.getInputStream();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The loop reads until the six length digits are in, then until the byte count reaches
            // the value they give; the reply's length thus covers the whole frame, header
            // included.
            while (got.size() < 6 || got.size() < Integer.parseInt(new String(got.toByteArray(), 0, 6, "GBK"))) {
                int n = in.read(buf);
                // End of stream stops the loop early; the assertions below then fail on the short
                // reply.
                if (n < 0) {
                    break;
                }
                got.write(buf, 0, n);
            }
            String reply = new String(got.toByteArray(), "GBK");
            // The eighteen characters after the length must come back exactly as sent.
            assertEquals(reply, HEAD, reply.substring(6, 24));
            // The declared length must equal the bytes read, so trailing extra data also fails.
            assertEquals(got.size(), Integer.parseInt(reply.substring(0, 6)));
            // Only the XML after the 24 header characters is returned.
            return reply.substring(24);
        } finally {
            s.close();
        }
    }

    /**
     * more is inserted between CHANNELTYPE and ACTION, for example the tranCode element of an ARM
     * switch, or is left empty.
     */
    private static String control(String switchType, String channelType, String action, String more) {
        return "<?xml version=\"1.0\" encoding=\"GBK\" ?><APPROOT type=\"BAMC_TURNONOFF\" ver=\"1.0\" from=\"F-AMC\""
                + " to=\"F-CTP\" mode=\"syn\"><PUBLIC><ID>0001</ID><APPSNAME>F-CTP</APPSNAME><SWITCHTYPE>" + switchType
                + "</SWITCHTYPE><CHANNELTYPE>" + channelType + "</CHANNELTYPE>" + more + "<ACTION>" + action
                + "</ACTION></PUBLIC><PRIVATE><STATUS></STATUS><MSG></MSG></PRIVATE></APPROOT>";
    }

    /**
     * An empty tranCode yields an empty TRANCODE element.
     */
    private static String param(String type, String value, String tranCode) {
        return "<?xml version=\"1.0\" encoding=\"GBK\" ?><APPROOT type=\"BAMC_SINGLEPARAM_SYNC\" ver=\"1.0\""
                + " from=\"F-AMC\" to=\"F-CTP\" mode=\"syn\"><PUBLIC><ID>1001</ID><APPSNAME>F-CTP</APPSNAME><TYPE>" + type
                + "</TYPE><VALUE>" + value + "</VALUE><TRANCODE>" + tranCode + "</TRANCODE></PUBLIC><PRIVATE><STATUS>"
                + "</STATUS><MSG></MSG></PRIVATE></APPROOT>";
    }

    /**
     * The rows attribute is the number of rows passed, 2 in the commands test.
     */
    private static String statistics(String... rows) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"GBK\" ?><APPROOT type=\"BAMC_PARAM_SYNC\""
                + " ver=\"1.1\" from=\"F-AMC\" to=\"F-CTP\" mode=\"syn\"><PUBLIC><ID>9</ID><APPSNAME>F-CTP</APPSNAME>"
                + "</PUBLIC><PRIVATE><ROWSET rows=\"" + rows.length + "\">");
        for (String row : rows) {
            sb.append(row);
        }
        return sb.append("</ROWSET></PRIVATE></APPROOT>").toString();
    }

    /**
     * value is sent as VALUE1 and flag as WORKFLAG; the begin and end times are fixed at 000000
     * and 235959.
     */
    private static String row(String id, String type, String paramId, String tranCode, String value, String flag) {
        return "<ROW><ID>" + id + "</ID><TYPE>" + type + "</TYPE><PARAMID>" + paramId + "</PARAMID><NAME>参数</NAME>"
                + "<TRANCODE>" + tranCode + "</TRANCODE><VALUE1>" + value + "</VALUE1><BEGINTIME1>000000</BEGINTIME1>"
                + "<ENDTIME1>235959</ENDTIME1><WORKFLAG>" + flag + "</WORKFLAG></ROW>";
    }
}
