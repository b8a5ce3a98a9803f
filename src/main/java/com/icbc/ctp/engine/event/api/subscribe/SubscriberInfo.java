/*
 * Serializable holder for one subscription: a subscriber ID, the event IDs it includes and
 * excludes, and protocol-specific detail info, all set and read through plain accessors.
 */
package com.icbc.ctp.engine.event.api.subscribe;

import java.io.Serializable;

/**
 * 订阅信息.
 * <br>
 * [功能说明]
 */
public class SubscriberInfo implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 8985618683214565325L;

    // 订阅者ID
    private String subscriberId;

    // 订阅包含的事件
    private String[] includeEvents;

    // 订阅不包含的事件
    private String[] excludeEvents;

    // 订阅者详细信息
    private ISubscriberDetailInfo detailInfo;

    /**
     * 构造函数.
     */
    public SubscriberInfo() {
        super();
    }

    /**
     * 构造函数.
     *
     * @param subscriberId 订阅者ID
     */
    public SubscriberInfo(String subscriberId) {
        super();

        // Goes through the setter, so a subclass override of setSubscriberId also sees this value.
        setSubscriberId(subscriberId);
    }

    /**
     * @return 属性 detailInfo
     */
    public ISubscriberDetailInfo getDetailInfo() {
        return detailInfo;
    }

    /**
     * @param detailInfo 属性 detailInfo
     */
    public void setDetailInfo(ISubscriberDetailInfo detailInfo) {
        this.detailInfo = detailInfo;
    }

    /**
     * @return 属性excludeEvents
     */
    public String[] getExcludeEvents() {
        // The arrays are stored and returned by reference, so a caller that edits a returned array
        // also changes this subscription.
        return excludeEvents;
    }

    /**
     * @param excludeEvents 设置属性excludeEvents
     */
    public void setExcludeEvents(String[] excludeEvents) {
        this.excludeEvents = excludeEvents;
    }

    /**
     * @return 属性includeEvents
     */
    public String[] getIncludeEvents() {
        return includeEvents;
    }

    /**
     * @param includeEvents 设置属性includeEvents
     */
    public void setIncludeEvents(String[] includeEvents) {
        this.includeEvents = includeEvents;
    }

    /**
     * @return 属性subscriberId
     */
    public String getSubscriberId() {
        return subscriberId;
    }

    /**
     * @param subscriberId 设置属性subscriberId
     */
    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }
}
