/*
 * Lazily builds one shared factory for subscriber detail objects through FactoryFinder, keyed by
 * this class's name with DefaultSubscriberDetailInfoFactory as fallback; newDetailInfo then hands
 * out fresh ISubscriberDetailInfo instances.
 */
package com.icbc.ctp.engine.event.api.subscribe;

import com.icbc.ctp.engine.event.impl.subscribe.DefaultSubscriberDetailInfoFactory;
import com.icbc.ctp.engine.event.spi.FactoryFinder;

/**
 * 订阅者详细信息工厂类.
 * <br>
 * [功能说明]
 *
 */
public abstract class SubscriberDetailInfoFactory {
    // 实例.
    private static volatile SubscriberDetailInfoFactory instance = null;

    /**
     * 取得实例.
     * @return 实例
     */
    public static SubscriberDetailInfoFactory getInstance() {
        // Double-checked locking here pairs volatile publication with a second null check inside
        // the class lock, so FactoryFinder runs once even under concurrent first calls.
        if (instance == null) {
            synchronized (SubscriberDetailInfoFactory.class) {
                if (instance == null) {
                    instance = (SubscriberDetailInfoFactory) FactoryFinder
                        .find(SubscriberDetailInfoFactory.class.getName(),
                            DefaultSubscriberDetailInfoFactory.class.getName(),
                            SubscriberDetailInfoFactory.class.getClassLoader());
                }
            }
        }
        return instance;
    }

    /**
     * 取得新的实例.
     * @return 实现
     */
    public abstract ISubscriberDetailInfo newDetailInfo();
}
