package com.icbc.ctp.engine.event.api;

import com.icbc.ctp.engine.event.api.subscribe.SubscriberInfo;
import com.icbc.ctp.engine.event.impl.DefaultEventFactory;
import com.icbc.ctp.engine.event.spi.FactoryFinder;

import java.io.Serializable;

/**
 * 事件工厂类.<br>
 * 实现类由 FactoryFinder 查找（系统属性、META-INF/services 文件，缺省为 DefaultEventFactory）。
 */
public abstract class EventFactory {
    private static volatile EventFactory instance = null;

    /**
     * 获取事件工厂实例.
     *
     * @return 事件工厂实例
     */
    public static EventFactory getInstance() {
        if (instance == null) {
            synchronized (EventFactory.class) {
                if (instance == null) {
                    instance = (EventFactory) FactoryFinder.find(
                        EventFactory.class.getName(),
                        DefaultEventFactory.class.getName(),
                        EventFactory.class.getClassLoader());
                }
            }
        }
        return instance;
    }

    /**
     * 为一个订阅者产生一个新事件.
     *
     * @param info 订阅者信息
     * @param eventServiceDef 发布的事件服务定义
     * @param eventDef 发布的事件定义
     * @param eventData 发布的事件数据
     * @return 事件
     */
    public abstract IEvent newEvent(SubscriberInfo info,
            IEventServiceDefinition eventServiceDef,
            IEventDefinition eventDef, Serializable eventData);

    /**
     * 产生一个空事件.
     *
     * @return 事件
     */
    public abstract IEvent newEvent();
}
