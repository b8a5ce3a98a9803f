package com.icbc.ctp.mx;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icbc.cte.logging.IMonitorLog;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.mc.util.MonitorManager;
import com.icbc.ctp.core.exception.OperationExecuteException;
import com.icbc.ctp.mx.MxTestSupport.UdpSink;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The monitor log of the started webapp: each record queued by IMonitorLog is turned by
 * EventQueueThreadPoolService's pool into its working task and sent by UDPSendDataService to the
 * monitoring centre's port of its kind, as the monitor switches allow.
 */
public class MonitorLogTest {

    private static final IMonitorLog LOG = LogFactory.getMonitorLog();

    @BeforeClass
    public static void start() throws Exception {
        MxTestSupport.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        MxTestSupport.stop();
    }

    @Test
    public void eachRecordGoesToThePortOfItsKind() throws Exception {
        String[][] kinds = { { "appinfo", "<a1/>" }, { "usability", "<u1/>" }, { "stat", "<s1/>" },
                { "capability", "<c1/>" }, { "event", "<r1/>" } };
        UdpSink[] sinks = new UdpSink[kinds.length];
        try {
            for (int i = 0; i < kinds.length; i++) {
                sinks[i] = new UdpSink(kinds[i][0]);
            }
            LOG.appInfo("t", "<a1/>");
            LOG.usability("t", "<u1/>");
            LOG.stat("t", "<s1/>");
            LOG.capability("t", "<c1/>");
            LOG.resource("IntercurrentOpAmount", "<r1/>");
            for (int i = 0; i < kinds.length; i++) {
                assertNotNull(kinds[i][0], sinks[i].receive(kinds[i][1], 5000));
            }

            // usability records are sent while the alternation switch of channel 2 is open
            MonitorManager.getInstance().setMonitorSwitchValue("1", "2", "0");
            LOG.usability("t", "<u2/>");
            assertNull(sinks[1].receive("<u2/>", 1000));
            MonitorManager.getInstance().setMonitorSwitchValue("1", "2", "1");
            LOG.usability("t", "<u3/>");
            assertNotNull(sinks[1].receive("<u3/>", 5000));
        } finally {
            for (UdpSink sink : sinks) {
                if (sink != null) {
                    sink.close();
                }
            }
        }
    }

    @Test
    public void aFailingOperationSendsItsErrorEvent() throws Exception {
        // EVENT0004 ("operation failed") of any transaction, at every occurrence
        UdpSink event = new UdpSink("event");
        try {
            try {
                MxTestSupport.run("mxtest.mxfail");
                fail("mxtest.mxfail fails");
            } catch (OperationExecuteException expected) {
            }
            String packet = event.receive("<EVENTCODE>operation failed</EVENTCODE>", 5000);
            assertTrue(packet, packet != null && packet.contains("<TRANCODE>mxtest.mxfail</TRANCODE>"));
        } finally {
            event.close();
        }
    }

    @Test
    public void anErrorEventIsSentAtItsConfiguredOccurrences() throws Exception {
        // EVENT0099 ("test event") of any transaction: level 1 at the 2nd occurrence, level 2 at the 4th
        UdpSink event = new UdpSink("event");
        try {
            for (int i = 1; i <= 4; i++) {
                LOG.error("EVENT0099", "mxtest.logged", null);
            }
            // two pool threads: the two packets may come in either order
            String both = event.receive("<EVENTCODE>test event</EVENTCODE>", 2, 5000);
            assertTrue(both, both.contains("<TRANCODE>mxtest.logged</TRANCODE>")
                    && both.contains("<EVENTLEVEL>1</EVENTLEVEL><RESOURCERATE></RESOURCERATE><EVENTSCOUNT>2<")
                    && both.contains("<EVENTLEVEL>2</EVENTLEVEL><RESOURCERATE></RESOURCERATE><EVENTSCOUNT>4<"));
            assertNull(event.receive("<EVENTCODE>test event</EVENTCODE>", 500));
        } finally {
            event.close();
        }
    }
}
