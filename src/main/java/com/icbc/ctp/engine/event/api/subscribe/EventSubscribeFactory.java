/*
 * Lazily builds one shared subscription factory via FactoryFinder. FactoryFinder looks up an
 * implementation under this class's name and falls back to MemoryEventSubscribeFactory. Subclasses
 * supply the IEventSubscribe store for querying, adding and removing subscriptions.
 */
package com.icbc.ctp.engine.event.api.subscribe;

import com.icbc.ctp.engine.event.impl.subscribe.MemoryEventSubscribeFactory;
import com.icbc.ctp.engine.event.spi.FactoryFinder;

/**
 * 事件发布订阅工厂类.
 * 
 * <br>
 * [功能说明]
 */
public abstract class EventSubscribeFactory {
    // 单例实例.
    private static volatile EventSubscribeFactory instance = null;

    /**
     * 取得事件发布订阅工厂实例.
     * 
     * @return 事件发布订阅工厂实例
     */
    public static EventSubscribeFactory getInstance() {
        // The volatile field lets this unlocked check see a fully built object, and the recheck
        // under the lock keeps racing first callers from each running FactoryFinder.
        if (instance == null) {
            synchronized (EventSubscribeFactory.class) {
                if (instance == null) {
                    instance = (EventSubscribeFactory) FactoryFinder.find(
                        EventSubscribeFactory.class.getName(),
                        MemoryEventSubscribeFactory.class.getName(),
                        EventSubscribeFactory.class.getClassLoader());
                }
            }
        }

        return instance;
    }

    /**
     * 取得事件分发订阅实例.
     * 
     * @return 事件分发订阅实例
     */
    public abstract IEventSubscribe getEventSubscribe();
}
