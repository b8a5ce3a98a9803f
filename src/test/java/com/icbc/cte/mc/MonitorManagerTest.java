/*
 * Exercises the monitoring singletons of the started webapp between MxTestSupport.start and stop,
 * which run once for the whole class. One test reads the configuration MonitorManager loaded:
 * system info, switches, trade map, ARM config, checkers, statistics valves and resource monitors.
 * Another test drives StatOpAvgTimeMonitor and the OnLineUserAmount monitor with a real operation
 * and three sessions. It then waits on a UdpSink for each alarm and matches it by its RESOURCECODE
 * text. The last test hits TransactionMonitor.getTransBean from four threads at once, 200 times
 * over. Every test clears or resets the shared counter it checks first.
 */
package com.icbc.cte.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.icbc.cte.mc.checker.StatOpAvgTimeMonitor;
import com.icbc.cte.mc.checker.TransactionMonitor;
import com.icbc.cte.mc.util.AppInfo;
import com.icbc.cte.mc.util.MonitorManager;
import com.icbc.ctp.channel.session.GenericSession;
import com.icbc.ctp.channel.session.SessionManager;
import com.icbc.ctp.mx.MxTestSupport;
import com.icbc.ctp.mx.MxTestSupport.UdpSink;
import com.icbc.ctp.test.WebApp;

import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MonitorManager of the started webapp (common/mx-modules.xml) loaded from the CTP_MX tables, and its
 * resource monitors fed by the listener chains: over their limit they send the resource event of
 * their ctp_mx_resource_define level to the monitoring centre.
 */
public class MonitorManagerTest {

    @BeforeClass
    public static void start() throws Exception {
        MxTestSupport.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        MxTestSupport.stop();
    }

    @Test
    public void initLoadsTheConfigurationOfTheHost() throws Exception {
        MonitorManager manager = MonitorManager.getInstance();
        assertEquals("F-CTP", AppInfo.getSysInfo("appsName"));
        // servports must equal the port of the webapp's own URL, so the loaded configuration is
        // bound to the running host.
        assertEquals(String.valueOf(new URL(WebApp.url()).getPort()), AppInfo.getSysInfo("servports"));
        assertTrue(manager.isAlternationSwitchOpen("6") && manager.isCollectionSwitchOpen("5"));
        assertFalse(manager.isCollectionSwitchOpen("7"));
        // The chain is event code, then the "*" key, then a list whose fifth element (index 4) is
        // checked.
        assertEquals("2", manager.getTradesMap().get("EVENT0099").get("*").get(4));
        assertTrue(manager.getArmConfig().isSwitchOpen("any.operation"));
        assertTrue(manager.getChecker("db").isRunning() && manager.getChecker("mq").isRunning());
        assertEquals("0.9", manager.getStatisticsParam("succeedRate").getValve().get("*").get(0).getValue());
        // For each key, the monitor that MonitorManager holds must be the very instance of the
        // same-named module (identity, not equals), and its resource code must equal the key.
        for (String key : new String[] { "IntercurrentOpAmount", "OnLineUserAmount", "HttpAmount" }) {
            assertEquals(key, manager.getMonitor(key).getResourceCode());
            assertTrue(manager.getMonitor(key) == MxTestSupport.module(key));
        }
    }

    @Test
    public void monitorsCountAndAlarmOverTheirLimit() throws Exception {
        IMonitor users = (IMonitor) MxTestSupport.module("OnLineUserAmount");
        // Alarms are picked out of this sink by their RESOURCECODE text, each wait bounded by 5000
        // ms.
        UdpSink event = new UdpSink("event");
        GenericSession[] sessions = new GenericSession[3];
        try {
            // a running operation reaches the limit 1: level 3
            StatOpAvgTimeMonitor.getInstance().clear();
            MxTestSupport.run("mxtest.mxping");
            String alarm = event.receive("<RESOURCECODE>running operations</RESOURCECODE>", 5000);
            assertTrue(alarm, alarm.contains("<EVENTLEVEL>3</EVENTLEVEL>"));
            // its time, for StatInsertDbJob
            assertEquals(1, StatOpAvgTimeMonitor.getInstance().getMTransAvgTime().get("mxtest.mxping").getCount());

            // sessions reach the limit 2 of online users: level 2
            users.reset();
            // Three sessions are added against the limit of 2, after users.reset() zeroed the
            // counter, so the level-2 alarm comes from these sessions.
            for (int i = 0; i < sessions.length; i++) {
                sessions[i] = new GenericSession(SessionManager.getInstance());
                SessionManager.getInstance().addSession(sessions[i]);
            }
            alarm = event.receive("<RESOURCECODE>online users</RESOURCECODE>", 5000);
            assertTrue(alarm, alarm.contains("<EVENTLEVEL>2</EVENTLEVEL>"));
        } finally {
            // Runs even when an assertion fails, so the sessions never outlive the test and the
            // sink is closed.
            for (GenericSession s : sessions) {
                SessionManager.getInstance().removeSession(s);
            }
            event.close();
        }
        // The peak must show that the limit was reached, while the counter must fall back to at
        // most 1 once the three sessions are removed.
        assertTrue(users.getPeakValue() >= 2);
        assertTrue(users.getCounter() <= 1);
    }

    @Test
    public void eventsOfTwoOperationsComingTogetherAreBothCounted() throws Exception {
        // the two workers of EventQueueThreadPoolService meet the first EVENT0011 of two operations
        final AtomicInteger lost = new AtomicInteger();
        // 200 rounds make overlapping first lookups likely enough to show up.
        for (int round = 0; round < 200; round++) {
            // Clearing each round makes every getTransBean below the first one for its operation.
            TransactionMonitor.getInstance().clear();
            final CountDownLatch go = new CountDownLatch(1);
            Thread[] workers = new Thread[4];
            for (int i = 0; i < workers.length; i++) {
                final String op = "mxtest.op" + i;
                workers[i] = new Thread() {
                    public void run() {
                        try {
                            go.await();
                        } catch (InterruptedException e) {
                            return;
                        }
                        // Every worker has its own operation name, and any null answer for
                        // EVENT0011 counts as one lost event; the test requires none.
                        if (TransactionMonitor.getInstance().getTransBean("EVENT0011", op) == null) {
                            lost.incrementAndGet();
                        }
                    }
                };
                workers[i].start();
            }
            go.countDown();
            // The joins end the round before the next clear, so no lookup from one round runs into
            // the next.
            for (Thread t : workers) {
                t.join();
            }
        }
        assertEquals(0, lost.get());
    }
}
