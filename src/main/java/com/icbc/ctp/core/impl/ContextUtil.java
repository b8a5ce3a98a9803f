/*
 * Static helpers that create contexts through one process-wide IContextCreator, a ContextCreator
 * unless setContextCreator replaces it.
 */
package com.icbc.ctp.core.impl;

import com.icbc.ctp.core.IContextCreator;

public class ContextUtil {

	private static IContextCreator contextCreator = new ContextCreator();
	
	public static IContextCreator getContextCreator() {
		return contextCreator;
	}

	/**
	 * Affects every later create call in the process.
	 */
	public static void setContextCreator(IContextCreator cc) {
		contextCreator = cc;
	}

	public static Context create() {
		return contextCreator.createContext();
	}
	
	public static Context create(String name) {
		return contextCreator.createContext(name);
	}
		
}
