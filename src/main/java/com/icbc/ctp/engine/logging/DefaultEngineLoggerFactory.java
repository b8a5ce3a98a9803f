/*
 * Builds engine loggers, one for each engine activity category. Every public getter goes through
 * one private helper. The helper looks up an SLF4J logger by a fixed "engine.*" name, wraps it in
 * a CtpLogger and then in an EngineLogger tagged with a type string such as "_route". A new
 * wrapper is built on each call, and nothing is cached here.
 */
package com.icbc.ctp.engine.logging;

import com.icbc.cte.logging.impl.CtpLogger;
import com.icbc.ctp.logging.IEngineLogger;
import com.icbc.ctp.logging.IEngineLoggerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认Logger工厂
 * 
 */
public class DefaultEngineLoggerFactory implements IEngineLoggerFactory {

	private IEngineLogger getLogger(String loggerName, String type) {
		Logger logger = LoggerFactory.getLogger(loggerName);
		CtpLogger log = new CtpLogger(logger);
		IEngineLogger engineLogger = new EngineLogger(log, type);
		return engineLogger;
	}

	public IEngineLogger getRouteLogger() {
		return getLogger("engine.routeLogger", "_route");

	}

	public IEngineLogger getPageflowLogger() {
		return getLogger("engine.pageflowLogger", "_pageflow");

	}

	public IEngineLogger getOperationLogger() {
		return getLogger("engine.operationLogger", "_operation");

	}

	public IEngineLogger getServiceLogger() {
		return getLogger("engine.serviceLogger", "_service");

	}

	public IEngineLogger getScheduleLogger() {
		return getLogger("engine.scheduleLogger", "_schedule");

	}

	public IEngineLogger getSqlLogger() {
		return getLogger("engine.sqlLogger", "_sql");

	}

	public IEngineLogger getCqlLogger() {
		return getLogger("engine.cqlLogger", "_cql");

	}

	public IEngineLogger getDsrLogger() {
		return getLogger("engine.dsrLogger", "_dsr");

	}

	public IEngineLogger getHandlerLogger() {
		return getLogger("engine.handlerLogger", "_handler");

	}

	public IEngineLogger getOpstepLogger() {
		return getLogger("engine.opstepLogger", "_opstep");

	}

}
