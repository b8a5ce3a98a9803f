/*
 * Builds system loggers, one for each activity category. Every getter asks one private helper for
 * an SLF4J logger named "sys.*" and wraps it in a SysLogger with a one-letter type code. A new
 * wrapper is created on every call.
 */
package com.icbc.ctp.engine.logging;

import com.icbc.ctp.logging.ISysLogger;
import com.icbc.ctp.logging.ISysLoggerFactory;
import com.icbc.ctp.logging.SysLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultSysLoggerFactory implements ISysLoggerFactory {

	/**
	 * No CtpLogger wrapper is built here, unlike in the engine factory: the SLF4J logger goes
	 * straight into SysLogger together with its code.
	 */
	private ISysLogger getLogger(String name, String type) {
		Logger logger = LoggerFactory.getLogger(name);
		SysLogger sysLogger = new SysLogger(logger, type);

		return sysLogger;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.icbc.ctp.logging.ISysLoggerFactory#getPageflowLogger()
	 */
	
	@Override
	public ISysLogger getPageflowLogger() {
		return getLogger("sys.pageflowLogger", "P");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.icbc.ctp.logging.ISysLoggerFactory#getOperationLogger()
	 */
	
	@Override
	public ISysLogger getOperationLogger() {
		return getLogger("sys.operationLogger", "O");
	}

	public ISysLogger getServiceLogger() {
		return getLogger("sys.serviceLogger", "S");
	}

	public ISysLogger getScheduleLogger() {
		// Schedule uses "D" and DSR uses "R", so a code does not always match the first letter of
		// its category; all the codes shown are distinct letters.
		return getLogger("sys.scheduleLogger", "D");
	}

	public ISysLogger getSqlLogger() {
		return getLogger("sys.sqlLogger", "Q");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.icbc.ctp.logging.ISysLoggerFactory#getCqlLogger()
	 */
	
	@Override
	public ISysLogger getCqlLogger() {
		return getLogger("sys.cqlLogger", "C");
	}

	public ISysLogger getDsrLogger() {
		return getLogger("sys.dsrLogger", "R");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.icbc.ctp.logging.ISysLoggerFactory#getJspLogger()
	 */
	
	@Override
	public ISysLogger getJspLogger() {
		return getLogger("sys.jspLogger", "J");
	}

}
