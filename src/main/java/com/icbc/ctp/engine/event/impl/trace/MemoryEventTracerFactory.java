/*
 * Returns the single MemoryEventTracer it holds, so every caller of one factory records into and
 * reads from the same event map.
 */
package com.icbc.ctp.engine.event.impl.trace;

import com.icbc.ctp.engine.event.api.trace.EventTracerFactory;
import com.icbc.ctp.engine.event.api.trace.IEventTracer;

/**
 * <p>
 * 事件的内存追踪器的工厂。
 * </p>
 */
public class MemoryEventTracerFactory extends EventTracerFactory {
	
	// 事件的内存追踪器
	private MemoryEventTracer tracer = new MemoryEventTracer();
	
	@Override
	public IEventTracer getEventTracer() {
		return tracer;
	}

	

}
