package com.icbc.ctp.framework.runtime;

import com.icbc.ctp.core.runtime.JAVAHost;
import com.icbc.ctp.ioc.util.PropertyConfigurer;
import com.icbc.ctp.logging.LoggerProviderManager;

import java.io.File;
import java.util.Properties;

import javax.servlet.ServletContext;

/**
 * Starts the runtime inside a servlet container the way JAVAHost does standalone: the war
 * directory and context path come from the servlet context.
 */
public class J2EEHost {

    private J2EEHost() {
    }

    /**
     * Fills ApplicationContext from the servlet context, reads env.properties from commonHome,
     * sets the system property logPath and starts the log provider named by logProviderType
     * (log4j by default). env.properties must set logPath.
     */
    public static void initLog(ServletContext servletContext) {
        String warRealPath = servletContext.getRealPath("/");
        if (warRealPath == null) {
            warRealPath = "";
        } else if (!warRealPath.endsWith("/") && !warRealPath.endsWith(File.separator)) {
            warRealPath = warRealPath + File.separator;
        }
        String contextPath = servletContext.getContextPath();
        JAVAHost.setWarRealPath(warRealPath);
        JAVAHost.setContextPath(contextPath);
        JAVAHost.setWebContextPath(contextPath);
        JAVAHost.setAppName(servletContext.getServletContextName());
        JAVAHost.initApplicationContext(ApplicationContext.getInstance());

        String commonHome = ApplicationContext.getInstance().getCommonHome();
        PropertyConfigurer.getInstance().initPors(commonHome + "/env.properties");
        Properties props = PropertyConfigurer.getPros();
        String logPath = props.getProperty("logPath");
        if (logPath == null) {
            throw new IllegalStateException("logPath is not set in " + commonHome + "/env.properties");
        }
        System.setProperty("logPath", logPath);
        LoggerProviderManager.getCurrentLoggerLaunchProvider(props.getProperty("logProviderType", "log4j")).start(commonHome);
    }
}
