package com.icbc.ctp.logging;

/**
 * Creates the system logs of each kind of unit.
 */
public interface ISysLoggerFactory {

	ISysLogger getPageflowLogger();

	ISysLogger getOperationLogger();

	ISysLogger getCqlLogger();

	ISysLogger getJspLogger();
}
