package com.icbc.cte.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icbc.cte.logging.impl.MonitorLogger;
import com.icbc.ctp.channel.EnvProperties;
import com.icbc.ctp.test.WebApp;
import com.icbc.ctp.util.EventQueue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Logging as the platform's start sets it up (common/log/log4j.xml under env.properties' logPath),
 * and the monitoring log queue.
 */
public class LoggingTest {

    @Test
    public void logLinesLandInTheFileThatLog4jXmlNames() throws Exception {
        WebApp.url();
        String marker = "logging-test-" + System.nanoTime();
        LogFactory.getCtpLog().info("->LoggingTest", marker + "-info");
        LogFactory.getCtpLog().debug("->LoggingTest", marker + "-debug");
        String log = new String(Files.readAllBytes(new File(EnvProperties.getInstance().get("logPath"), "ctp.log").toPath()), "UTF-8");
        assertTrue(log.contains("->LoggingTest " + marker + "-info"));
        assertFalse(log.contains(marker + "-debug"));
    }

    @Test
    public void monitorLogQueuesLogBeans() throws Exception {
        EventQueue queue = MonitorLogger.getLogQueue();
        Object last = null;
        synchronized (queue) { // keeps a running monitoring consumer off until the bean is read
            LogFactory.getMonitorLog().error("E-TEST-1", "testOp", "failed");
            for (Object o; (o = queue.remove(0)) != null;) {
                last = o;
            }
        }
        LogBean bean = (LogBean) last;
        assertEquals(MonitorLogger.ERROR, bean.getLevel());
        assertEquals("testOp", bean.getOpName());
        assertEquals("failed", bean.getMessage());
    }
}
