package com.icbc.ctp.logging;

import java.io.File;

import org.apache.log4j.LogManager;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Logging through reload4j (the slf4j binding of the platform), configured by
 * &lt;commonHome&gt;/log/log4j.xml. Inside that file ${name} reads a system property, e.g. ${logPath}
 * (set from env.properties before start). Starting again re-reads the file; the loggers already
 * handed out keep working with the new configuration.
 */
public class Log4jLoggerLaunchProvider implements ILoggerLaunchProvider {

	public static final String CONFIG_FILE = "log" + File.separator + "log4j.xml";

	public void start(String commonHome) {
		File config = new File(commonHome, CONFIG_FILE);
		if (!config.isFile()) {
			LogLog.warn("Logging configuration " + config.getAbsolutePath()
					+ " not found; the current logging configuration stays.");
			return;
		}
		LogManager.resetConfiguration();
		DOMConfigurator.configure(config.getAbsolutePath());
	}

	public void stop() {
		LogManager.shutdown();
	}
}
