/*
 * Fires monitoring jobs on demand through the webapp's Quartz scheduler and catches what they send
 * on loopback UDP sinks, one per record kind. Each sink is bound before the job fires, so no
 * datagram is dropped unread. The tests cover the application and usability reports, a checker
 * injected into MonitorManager's checker map, and the resource peaks. A held connection and a run
 * operation raise those peaks, StatInsertDbJob stores them, and StatReportJob reports them and
 * then clears rows and peaks. Because sending and writing happen off the test thread, results are
 * awaited with timeouts or polling loops.
 */
package com.icbc.ctp.mx;

import static com.icbc.ctp.jdbc.JdbcTestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.icbc.cte.mc.IMonitor;
import com.icbc.cte.mc.IUsabilityChecker;
import com.icbc.cte.mc.checker.DefaultUsabilityWarnChecker;
import com.icbc.cte.mc.util.MonitorManager;
import com.icbc.ctp.mx.MxTestSupport.UdpSink;
import com.icbc.ctp.test.WebApp;

import java.net.Socket;
import java.net.URL;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * The monitoring jobs of quartz_jobs.xml, scheduled by the webapp's Quartz (its listener in web.xml),
 * fired through that scheduler against the monitoring centre's UDP receivers and the CTP_MX tables.
 */
public class ScheduledJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        MxTestSupport.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        MxTestSupport.stop();
    }

    @Test
    public void applicationAndUsabilityReportsAreSent() throws Exception {
        // Exactly seven jobs are registered in the scheduler's mx group.
        assertEquals(7, MxTestSupport.scheduler().getJobKeys(GroupMatcher.jobGroupEquals("mx")).size());
        // Sinks are opened before the jobs fire, because a datagram reaching an unbound port is
        // lost.
        UdpSink appinfo = new UdpSink("appinfo");
        UdpSink usability = new UdpSink("usability");
        try {
            MxTestSupport.fire("AppInfoNotifyJob");
            String report = appinfo.receive("BAMC_APPINFO_REPORT", 5000);
            assertTrue(report, report.contains("<APPSNAME>F-CTP</APPSNAME><VERSION>v3.2</VERSION><SITE>127.0.0.1</SITE>"));

            // one report per checker of ctp_mx_useablity_info, both started, so both normal
            MxTestSupport.fire("SystemUsabilityCheckJob");
            // Two usability reports are awaited and joined, as they may arrive in either order.
            String both = usability.receive("BAMC_USABILITY_REPORT", 2, 5000);
            assertTrue(both, both.contains("<MODULECODE>M01</MODULECODE><SUBMODULECODE>S01</SUBMODULECODE><STATUS>0</STATUS>")
                    && both.contains("<MODULECODE>M02</MODULECODE><SUBMODULECODE>S02</SUBMODULECODE><STATUS>0</STATUS>"));
        } finally {
            appinfo.close();
            usability.close();
        }
    }

    @Test
    public void usabilityMessageIsSentAsXmlText() throws Exception {
        // a checker not started is not normal: its own status and message are reported
        DefaultUsabilityWarnChecker down = new DefaultUsabilityWarnChecker();
        down.setModuleCode("M09");
        down.setStatus("1");
        // The message holds <, > and &, to check that the report escapes them.
        down.setMessage("queue <db> & disk full");
        Map<String, IUsabilityChecker> checkers = MonitorManager.getInstance().getCheckers();
        UdpSink usability = new UdpSink("usability");
        // The checker goes into the map that MonitorManager hands out, so the fired job reports it
        // too; finally takes it out again.
        checkers.put("mxtest-down", down);
        try {
            MxTestSupport.fire("SystemUsabilityCheckJob");
            String report = usability.receive("<MODULECODE>M09</MODULECODE>", 5000);
            assertTrue(report, report != null
                    && report.contains("<STATUS>1</STATUS><MSG>queue &lt;db&gt; &amp; disk full</MSG>"));
        } finally {
            // The checker is removed even on failure, so later fires in this class report only the
            // configured checkers.
            checkers.remove("mxtest-down");
            usability.close();
        }
    }

    @Test
    public void peaksAreStoredReportedAndCleared() throws Exception {
        IMonitor ops = (IMonitor) MxTestSupport.module("IntercurrentOpAmount");
        IMonitor http = (IMonitor) MxTestSupport.module("HttpAmount");
        UdpSink stat = new UdpSink("stat");
        UdpSink event = new UdpSink("event");
        // an established connection to the webapp's port (ctp_mx_server_info), counted by netstat
        Socket connection = new Socket("127.0.0.1", new URL(WebApp.url()).getPort());
        try {
            MxTestSupport.fire("MonitorResourceJob");
            String alarm = event.receive("<RESOURCECODE>HTTP connections</RESOURCECODE>", 5000);
            assertNotNull(alarm);
            assertTrue(http.getPeakValue() > 0);

            // (a timer of the user control runs an operation every second too)
            MxTestSupport.run("mxtest.mxping");
            assertTrue(ops.getPeakValue() >= 1);
            // The table is emptied so that the count of 3 below can only come from this job's
            // rows.
            MxTestSupport.sql("delete from ctp_mx_stat_peak_info");
            MxTestSupport.fire("StatInsertDbJob");
            // The rows are written off the calling thread, so the loop polls every 50 ms for up to
            // 5 s.
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                    && !"3".equals(query("select count(*) from ctp_mx_stat_peak_info")); ) {
                Thread.sleep(50);
            }
            String peak = query("select peakvalue from ctp_mx_stat_peak_info where indextype = '0005'");
            assertTrue(peak, Integer.parseInt(peak) >= 1);
            // The stored 0008 peak equals HttpAmount's in-memory peak, which nothing has reset
            // yet.
            assertEquals(String.valueOf(http.getPeakValue()),
                    query("select peakvalue from ctp_mx_stat_peak_info where indextype = '0008'"));

            MxTestSupport.fire("StatReportJob");
            // 0004 online users, 0005 running operations, 0008 HTTP connections, 0006 operation times
            String reports = stat.receive("BAMC_APPSTATIC_REPORT", 4, 5000);
            // The 0005 report carries one row whose INFO is the peak stored above.
            assertTrue(reports, reports.contains("<INDEXTYPE>0005</INDEXTYPE></PUBLIC><PRIVATE><ROWSET rows=\"1\">")
                    && reports.contains("<INFO>" + peak + "</INFO>") && reports.contains("<INDEXTYPE>0008</INDEXTYPE>"));
            // the job deletes the rows and resets the peaks after queueing the reports, which the pool may send first
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && (http.getPeakValue() != 0
                    || !"0".equals(query("select count(*) from ctp_mx_stat_peak_info"))); ) {
                Thread.sleep(50);
            }
            assertEquals("0", query("select count(*) from ctp_mx_stat_peak_info"));
            assertEquals(0, http.getPeakValue());
        } finally {
            connection.close();
            stat.close();
            event.close();
        }
    }
}
