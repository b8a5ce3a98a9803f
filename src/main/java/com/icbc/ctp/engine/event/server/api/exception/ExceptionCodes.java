/*
 * Fixed error codes for event-server errors, sharing the 300033 prefix used by the other code
 * class.
 */
package com.icbc.ctp.engine.event.server.api.exception;

public class ExceptionCodes {
	public final static String EVENT_SERVER_ONLY_ONE_ERROR = 
		"300033010";
	public final static String EVENT_SERVER_ALREADY_ERROR = 
		"300033011";
}
