package com.icbc.ctp.logging;

import com.icbc.ctp.engine.logging.DefaultSysLoggerFactory;

/**
 * Gives the factory of the system logs.
 */
public final class SysLoggerFactoryProvider {

	private static final ISysLoggerFactory FACTORY = new DefaultSysLoggerFactory();

	private SysLoggerFactoryProvider() {
	}

	public static ISysLoggerFactory getFactory() {
		return FACTORY;
	}
}
