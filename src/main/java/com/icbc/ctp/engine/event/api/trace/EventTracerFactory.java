/*
 * Lazily builds one shared event-tracing factory via FactoryFinder, falling back to
 * MemoryEventTracerFactory; its IEventTracer records sent events, marks receipts and pages through
 * them.
 */
package com.icbc.ctp.engine.event.api.trace;

import com.icbc.ctp.engine.event.impl.trace.MemoryEventTracerFactory;
import com.icbc.ctp.engine.event.spi.FactoryFinder;

/**
 * 事件追踪工厂类.<br>
 *
 */
public abstract class EventTracerFactory {
    private static volatile EventTracerFactory instance = null;

    /**
     * 获取事件追踪工厂实例方法.
     *
     * @return 事件追踪工厂实例
     */
    public static EventTracerFactory getInstance() {
        // Double-checked locking on the volatile field means concurrent first callers create only
        // one instance.
        if (instance == null) {
            synchronized (EventTracerFactory.class) {
                if (instance == null) {
                    instance = (EventTracerFactory) FactoryFinder
                        .find(EventTracerFactory.class.getName(),
                            MemoryEventTracerFactory.class.getName(),
                            EventTracerFactory.class.getClassLoader());
                }
            }
        }

        return instance;
    }

    /**
     * 获取事件追踪接口.
     *
     * @return 事件追踪接口
     */
    public abstract IEventTracer getEventTracer();
}
