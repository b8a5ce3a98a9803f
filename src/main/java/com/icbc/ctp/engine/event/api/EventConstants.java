/*
 * Shared names for event service invocation parameters and the file suffix for event flows.
 */
package com.icbc.ctp.engine.event.api;

public class EventConstants {

	public static final String EVENT_SERVICE_INVOKE_PARAM_NAME = "param";
	public static final String EVENT_SERVICE_INVOKE_ID_NAME = "eventServiceID";
	public static final String EVENT_SERVICE_FLOW_SUFFIX = ".eventflow";

}
