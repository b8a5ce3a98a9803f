/*
 * Builds DefaultEvent objects for one subscriber, giving each a new UUID serial number and the
 * service, event and subscriber IDs. Retry count, retry interval, valid time and policy class come
 * from the event definition, and the service definition fills any value the event leaves
 * undefined.
 */
package com.icbc.ctp.engine.event.impl;

import com.icbc.ctp.engine.event.api.EventFactory;
import com.icbc.ctp.engine.event.api.IEvent;
import com.icbc.ctp.engine.event.api.IEventDefinition;
import com.icbc.ctp.engine.event.api.IEventServiceDefinition;
import com.icbc.ctp.engine.event.api.subscribe.SubscriberInfo;
import com.icbc.ctp.utility.UUIDUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * 默认事件类的工厂实现类.
 */
public class DefaultEventFactory extends EventFactory {

    /**
     * 产生一个新事件.
     * 
     * @param info
     *            订阅者信息
     * @param eventServiceDef
     *            发布的事件服务定义
     * @param eventDef
     *            发布的事件定义
     * @param eventData
     *            发布的事件数据
     * @return IEvent 事件
     */
    @Override
    public IEvent newEvent(SubscriberInfo info,
            IEventServiceDefinition eventServiceDef,
            IEventDefinition eventDef, Serializable eventData) {

        // Subscriber info and event definition are checked explicitly; eventServiceDef is
        // dereferenced below without a check, so it must also be non-null.
        if (info == null) {
            throw new NullPointerException("The subscriber-info is blank.");
        }
        if (eventDef == null) {
            throw new NullPointerException("The event-definition is null.");
        }

        DefaultEvent event = new DefaultEvent();
        event.setSerialNO(UUIDUtil.getUUID()); // 创建流水号
        event.setEventServiceId(eventServiceDef.getId());
        event.setEventId(eventDef.getId());
        event.setSubscriberId(info.getSubscriberId());
        event.setEventData(eventData);

        // Integer.MIN_VALUE marks an unset number: if the event's maxRetryCount is MIN_VALUE and
        // the service's is 3, the event gets 3, while an event value of 0 or -1 is kept as is.
        int maxRetryCount = eventDef.getMaxRetryCount();
        int retryInterval = eventDef.getRetryInterval();
        int validTime = eventDef.getValidTime();
        String policyClass = eventDef.getPolicyClass();

        // 如果事件没有定义最大重发次数，最大重发次数设为事件服务的最大重发次数.
        maxRetryCount = maxRetryCount == Integer.MIN_VALUE ? eventServiceDef
                .getMaxRetryCount() : maxRetryCount;

        // 如果事件没有定义重发间隔，重发间隔设为事件服务的重发间隔.
        retryInterval = retryInterval == Integer.MIN_VALUE ? eventServiceDef
                .getRetryInterval() : retryInterval;

        // 如果事件没有定义有效期，有效期设为事件服务的有效期.
        validTime = validTime == Integer.MIN_VALUE ? eventServiceDef
                .getValidTime() : validTime;

        // A null policy class on the event likewise inherits the service's policy class, which may
        // itself be null.
        policyClass = policyClass == null ? eventServiceDef.getPolicyClass()
                : policyClass;

        event.setMaxRetryCount(maxRetryCount);
        event.setRetryInterval(retryInterval);
        event.setValidTime(validTime);
        event.setPolicyClass(policyClass);
        event.setCreateTime(new Date());
        return event;
    }

    /**
     * 产生一个新事件.
     * 
     * @return IEvent 事件
     */
    @Override
    public IEvent newEvent() {
        // Only the creation time is set; the caller fills in the serial number, IDs and retry
        // settings.
        DefaultEvent event = new DefaultEvent();
        event.setCreateTime(new Date());
        return event;
    }

}
