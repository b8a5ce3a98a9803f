package com.icbc.ctp.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icbc.ctp.mx.MxTestSupport;
import com.icbc.ctp.mx.MxTestSupport.UdpSink;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The statistics of the op listener chain (common/engine-modules.xml) in the started webapp:
 * StatisticsParamUpdateJob starts them with the period of CTP_MX_STATISTICS_PERIOD; each period
 * they report per operation to the monitoring centre's capability port, and raise an event over the
 * valve.
 */
public class StatisticsTest {

    @BeforeClass
    public static void start() throws Exception {
        MxTestSupport.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        MxTestSupport.stop();
        for (IStatistics s : StatisticsManager.getInstance().getStatisticses()) {
            s.stop();
        }
    }

    @Test
    public void operationsAreCountedAndReportedEachPeriod() throws Exception {
        // each change of period restarts the statistic
        for (String period : new String[] { "2", "1" }) {
            MxTestSupport.sql("update ctp_mx_statistics_period set period = ? where name in ('operationNum', 'succeedRate')",
                    period);
            MxTestSupport.fire("StatisticsParamUpdateJob");
            // the job restarts one statistic after the other
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                    && (OperationNumStatistics.getInstance().getPeriod() != Long.parseLong(period)
                    || SucceedRateStatistics.getInstance().getPeriod() != Long.parseLong(period)); ) {
                Thread.sleep(50);
            }
            assertEquals(period, String.valueOf(OperationNumStatistics.getInstance().getPeriod()));
            assertEquals(period, String.valueOf(SucceedRateStatistics.getInstance().getPeriod()));
        }

        UdpSink capability = new UdpSink("capability");
        UdpSink event = new UdpSink("event");
        try {
            capability.receive("<INDEXTYPE>0001</INDEXTYPE>", 3000);
            // runs in the middle of a period: at its edge each statistic reports, then resets
            Thread.sleep(300);
            try {
                MxTestSupport.run("mxtest.mxfail");
            } catch (Exception expected) {
                // the operation's failure, counted by succeedRate
            }
            // on the same thread after the failure, each run still counts as a success
            for (int i = 0; i < 3; i++) {
                MxTestSupport.run("mxtest.mxping");
            }
            int count = 0;
            String rates = "";
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && (count < 3 || rates.length() == 0); ) {
                String report = capability.receive("BAMC_CAPABILITY_REPORT", 1000);
                if (report == null) {
                    continue;
                }
                count += sum(report, "0001", "mxtest.mxping");
                if (report.contains("<INDEXTYPE>0002</INDEXTYPE>") && report.contains("mxtest.mxfail")) {
                    rates = report;
                }
                if (report.contains("<INDEXTYPE>0002</INDEXTYPE>") && report.contains("<NAME>mxtest.mxping</NAME>")) {
                    assertTrue(report, report.contains("<NAME>mxtest.mxping</NAME><INFO>1.0000</INFO>"));
                }
            }
            assertEquals(3, count);
            assertTrue(rates, rates.contains("<NAME>mxtest.mxfail</NAME><INFO>0.0000</INFO>"));
            // 3 runs over the valve 1: the event of ctp_mx_trade_define's EVENT0011
            String alarm = event.receive("<TRANCODE>mxtest.mxping</TRANCODE>", 5000);
            assertTrue(alarm, alarm != null && alarm.contains("<EVENTCODE>operation count over its valve</EVENTCODE>"));
        } finally {
            capability.close();
            event.close();
        }
    }

    @Test
    public void operationRateIsComparedPerSecondWithItsValve() throws Exception {
        UdpSink capability = new UdpSink("capability");
        UdpSink event = new UdpSink("event");
        try {
            MxTestSupport.sql("insert into ctp_mx_statistics_period values ('operationRate', '2')");
            MxTestSupport.fire("StatisticsParamUpdateJob");
            capability.receive("<INDEXTYPE>0013</INDEXTYPE>", 5000);
            // five runs in the middle of a period of 2 s: 2 per second, under the valve of 3 per second
            Thread.sleep(300);
            for (int i = 0; i < 5; i++) {
                MxTestSupport.run("mxtest.mxping");
            }
            String report = null;
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && report == null; ) {
                report = capability.receive("<NAME>mxtest.mxping</NAME><INFO>2</INFO>", 1000);
            }
            assertTrue(report != null && report.contains("<INDEXTYPE>0013</INDEXTYPE>"));
            assertNull(event.receive("<EVENTCODE>operation rate over its valve</EVENTCODE>", 2000));
        } finally {
            capability.close();
            event.close();
            MxTestSupport.sql("delete from ctp_mx_statistics_period where name = 'operationRate'");
            OperationRateStatistics.getInstance().stop();
        }
    }

    /** The INFO of the operation's row in a report of the index type, 0 when it has none. */
    private static int sum(String report, String indexType, String op) {
        if (!report.contains("<INDEXTYPE>" + indexType + "</INDEXTYPE>")) {
            return 0;
        }
        Matcher m = Pattern.compile("<NAME>" + Pattern.quote(op) + "</NAME><INFO>(\\d+)</INFO>").matcher(report);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }
}
