package com.icbc.cte.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icbc.ctp.channel.EnvProperties;
import com.icbc.ctp.test.WebApp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Logging as the platform's start sets it up (common/log/log4j.xml under env.properties' logPath).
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
}
