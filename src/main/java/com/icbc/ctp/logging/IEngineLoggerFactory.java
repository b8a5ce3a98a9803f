/*
 * Declares the getters through which callers obtain an engine logger for each area of the engine;
 * implementations decide what each returns.
 */
package com.icbc.ctp.logging;

/**
 * Creates the engine log of each area.
 */
public interface IEngineLoggerFactory {

	IEngineLogger getRouteLogger();

	IEngineLogger getPageflowLogger();

	IEngineLogger getOperationLogger();

	IEngineLogger getServiceLogger();

	IEngineLogger getScheduleLogger();

	IEngineLogger getSqlLogger();

	IEngineLogger getCqlLogger();

	IEngineLogger getDsrLogger();

	IEngineLogger getHandlerLogger();

	IEngineLogger getOpstepLogger();
}
