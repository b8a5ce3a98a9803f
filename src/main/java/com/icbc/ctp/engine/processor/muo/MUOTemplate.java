/*
 * Runs a callback and returns its result. execute does not use the session argument, and any
 * Throwable from the callback propagates unchanged.
 */
package com.icbc.ctp.engine.processor.muo;

import javax.servlet.http.HttpSession;

public class MUOTemplate {
	public static Object execute(HttpSession session, MUOCallback callback) throws Throwable {
		Object result = null;
		result = callback.run();
		return result;
	}
}
