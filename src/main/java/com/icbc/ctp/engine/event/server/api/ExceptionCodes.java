/*
 * Builds error codes by joining a shared prefix to a three-digit suffix, so
 * NOT_FOUND_EVENTSERVERID is "300033001".
 */
package com.icbc.ctp.engine.event.server.api;

public class ExceptionCodes {
	
	public final static String NOT_FOUND_EVENTSERVERID = R_EX_CODE("001");
		
	private static final String EX_PREFIX = "300033";
	
	private static String R_EX_CODE(String code){
		return EX_PREFIX + code;
	}
}
