package com.icbc.ctp.logging;

import org.apache.log4j.helpers.LogLog;

/**
 * Gives the logging provider of a type ("log4j", the only one and the default). A null type gives
 * the provider in use.
 */
public final class LoggerProviderManager {

	public static final String LOG4J = "log4j";

	private static final ILoggerLaunchProvider LOG4J_PROVIDER = new Log4jLoggerLaunchProvider();

	private LoggerProviderManager() {
	}

	/**
	 * Never null: any type, known or not, gives the reload4j provider.
	 */
	public static ILoggerLaunchProvider getCurrentLoggerLaunchProvider(String type) {
		if (type != null && !LOG4J.equalsIgnoreCase(type.trim())) {
			LogLog.warn("Unknown logging provider type [" + type + "], log4j is used.");
		}
		return LOG4J_PROVIDER;
	}
}
