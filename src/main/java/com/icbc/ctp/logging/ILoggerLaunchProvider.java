package com.icbc.ctp.logging;

/**
 * Starts and stops the logging system of the platform.
 */
public interface ILoggerLaunchProvider {

	/**
	 * Configures logging from the configuration under the common home
	 * (&lt;commonHome&gt;/log/...).
	 */
	void start(String commonHome);

	/**
	 * Flushes and closes every log output.
	 */
	void stop();
}
