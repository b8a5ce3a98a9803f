package com.icbc.cte.logging;

/**
 * Monitoring log: every call queues one {@link LogBean} for the monitoring working tasks, which
 * send it to the monitoring centre.
 */
public interface IMonitorLog {

	/** Application information report (XML). */
	void appInfo(String tag, String message);

	/** Usability report of a checker (XML). */
	void usability(String tag, String message);

	/** Statistics report (XML). */
	void stat(String tag, String message);

	/** Resource event report of a monitor (XML), tagged with the resource code. */
	void resource(String resourceCode, String message);

	/** Capability (performance statistics) report (XML). */
	void capability(String tag, String message);

	/** An error event with no transaction code. */
	void error(String eventCode, Object message);

	/** An error event of a transaction (operation name). */
	void error(String eventCode, String opName, Object message);
}
