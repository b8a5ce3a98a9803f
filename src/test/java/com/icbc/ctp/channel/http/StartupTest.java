/*
 * Checks what the web start leaves behind. One test reads the startup servlet's status page, which
 * reinitialises and lists the started modules and the log path. The other checks the values that
 * the environment properties and the start put into CTEConstance, EnvProperties and the server
 * context.
 */
package com.icbc.ctp.channel.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icbc.cte.base.CTEConstance;
import com.icbc.ctp.channel.ChannelContext;
import com.icbc.ctp.channel.EnvProperties;
import com.icbc.ctp.test.WebApp;

import java.io.File;

import org.junit.Test;

/**
 * The web start (RuntimeJ2EEHost and CTPStartupServlet of web.xml) in embedded Jetty, and the
 * environment it sets up.
 */
public class StartupTest {

    @Test
    public void statusPageReinitialisesAndListsTheStartedModules() throws Exception {
        // The expected log path is read from EnvProperties, so it matches whatever the properties
        // configure.
        String page = WebApp.get("/CTPStartupServlet");
        assertTrue(page, page.contains("CTPStartupServlet init ok"));
        assertTrue(page, page.contains("模块名称: webRootPathConfigure") && page.contains("模块名称: moduleInfoLog"));
        assertTrue(page, page.contains("日志文件存储路径=" + EnvProperties.getInstance().get("logPath")));
    }

    @Test
    public void environmentComesFromEnvPropertiesAndTheStart() throws Exception {
        // Called only so that the web app is started and the environment below is set.
        WebApp.url();
        assertEquals("s3cret value", CTEConstance.getEnvProperty("testSecret"));
        assertEquals("UTF-8", CTEConstance.getAppEncoding());
        // get keeps the property's trailing spaces; getUseTrim strips them and gives null for an
        // absent key.
        assertEquals("padded  ", EnvProperties.getInstance().get("testPadded"));
        assertEquals("padded", EnvProperties.getInstance().getUseTrim("testPadded"));
        assertNull(EnvProperties.getInstance().getUseTrim("noSuchKey"));
        // WEB_ROOT is the web app folder followed by a separator.
        assertEquals(WebApp.dir().getPath() + File.separator, EnvProperties.getInstance().get("WEB_ROOT"));
        assertEquals("0", ChannelContext.getServerContext().getValueAt("authFlag"));
        assertEquals("false", ChannelContext.getServerContext().getValueAt("enableSSIC"));
    }
}
