package com.icbc.ctp.logging;

/**
 * Engine log of one area (route, page flow, operation, ...): one line per event, tagged with the
 * operation type and the request's runtime data.
 */
public interface IEngineLogger {

	String getLoggerName();

	boolean isEngineEnabled();

	void setEngineEnabled(boolean enabled);

	void log(String operateType, Throwable t);

	void log(String operateType, String message);

	void log(String operateType, String message, Throwable t);
}
