/*
 * Database-backed EventTracerFactory that creates one DBEventTracer per factory object and returns
 * that same tracer from every getEventTracer call, so all callers of one factory share it.
 */
package com.icbc.ctp.engine.event.persistence.db.api;

import com.icbc.ctp.engine.event.api.trace.EventTracerFactory;
import com.icbc.ctp.engine.event.api.trace.IEventTracer;
import com.icbc.ctp.engine.event.persistence.db.impl.DBEventTracer;

/**
 * 功能:返回数据库方式的事件追踪器
 */
public class DBEventTracerFactory  extends EventTracerFactory {

	private DBEventTracer tracer = new DBEventTracer();

	/* (non-Javadoc)
	 * @see com.icbc.ctp.engine.event.api.trace.EventTracerFactory#getEventTracer()
	 */
	@Override
	public IEventTracer getEventTracer() {
		return tracer;
	}
}
