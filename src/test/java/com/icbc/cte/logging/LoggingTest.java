/*
 * Checks the log files that the started platform writes under the logPath of env.properties. The
 * first test logs a marked info line and a marked debug line, then requires only the info line in
 * ctp.log. The second runs one operation twice and reads the part of engine.log those two requests
 * appended. It requires each request's entry and exit lines, and those of its sub-operations, to
 * share one request id. Both tests call WebApp.url() before they log or read anything.
 */
package com.icbc.cte.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icbc.ctp.channel.EnvProperties;
import com.icbc.ctp.test.WebApp;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Logging as the platform's start sets it up (common/log/log4j.xml under env.properties' logPath).
 */
public class LoggingTest {

    @Test
    public void logLinesLandInTheFileThatLog4jXmlNames() throws Exception {
        WebApp.url();
        // The nanoTime suffix keeps this run's lines apart from older content of the same file,
        // which is never cleared.
        String marker = "logging-test-" + System.nanoTime();
        LogFactory.getCtpLog().info("->LoggingTest", marker + "-info");
        LogFactory.getCtpLog().debug("->LoggingTest", marker + "-debug");
        String log = new String(Files.readAllBytes(new File(EnvProperties.getInstance().get("logPath"), "ctp.log").toPath()), "UTF-8");
        // The expected text puts one space between the first and second arguments of info.
        assertTrue(log.contains("->LoggingTest " + marker + "-info"));
        // The debug line must be missing entirely, so the level in effect for ctp.log sits above
        // debug.
        assertFalse(log.contains(marker + "-debug"));
    }

    /**
     * The system log (engine.log) of two requests of an operation with two sub-operations: each
     * request has its own id, on the entry and exit lines of the operation and of its sub-operations.
     */
    @Test
    public void eachRequestLogsItsOperationsUnderOneId() throws Exception {
        WebApp.url();
        File log = new File(EnvProperties.getInstance().get("logPath"), "engine.log");
        String before = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        String form = "__ajaxParam=" + URLEncoder.encode("<root><params><param><key>qty</key><value>4</value></param>"
                + "<param><key>price</key><value>30</value></param></params><data/></root>", "UTF-8");
        for (int i = 0; i < 2; i++) {
            // Each of the two posts must succeed, its answer containing 108.0, before the log is
            // read.
            assertTrue(WebApp.post("/enginetest.etorder.opg", form).contains("108.0"));
        }
        String lines = new String(Files.readAllBytes(log.toPath()), "UTF-8").substring(before.length());
        Map<String, List<String>> byId = new LinkedHashMap<String, List<String>>();
        // Without DOTALL each lazy .*? stays within one line, so a match needs reqID, event and an
        // enginetest action on the same line; group 3 is the action without its enginetest.
        // prefix.
        Matcher m = Pattern.compile("\\[@reqID\\]\\[(.*?)\\].*?\\[@event\\]\\[(.*?)\\].*?\\[@action\\]\\[enginetest\\.(.*?)\\]")
                .matcher(lines);
        while (m.find()) {
            // The LinkedHashMap keeps ids in first-seen order, so values() lists the first
            // request's events before the second's.
            if (!byId.containsKey(m.group(1))) {
                byId.put(m.group(1), new ArrayList<String>());
            }
            byId.get(m.group(1)).add(m.group(2) + " " + m.group(3));
        }
        String one = "[entry etorder, entry etlabel, exit etlabel, entry etstamp, exit etstamp, exit etorder]";
        // Two requests sharing one id would give a single list of twelve entries and fail. The
        // appended log text is the failure message.
        assertEquals(lines, "[" + one + ", " + one + "]", byId.values().toString());
    }
}
