/*
 * One subscriber row as stored in the database: the id, the included and excluded event lists kept
 * as raw comma-separated text, and the detail info kept as an XML string. The bean only holds
 * column values. It does not split the lists, so "a,b" stays one string, and it does not parse the
 * XML.
 */
package com.icbc.ctp.engine.event.persistence.db.impl;

import java.io.Serializable;

/**
 * 订阅者表的一行：订阅者标识、关注与排除的事件（以逗号分隔）、订阅者详细信息（XML）.
 */
public class SubscriberTableModel implements Serializable {

    private static final long serialVersionUID = 2219630564412307715L;

    /** 订阅者标识. */
    private String subscriberId;

    /** 关注的事件，逗号分隔. */
    private String includeEvents;

    /** 排除的事件，逗号分隔. */
    private String excludeEvents;

    /** 订阅者详细信息的 XML. */
    private String subscriberDetailInfo;

    public String getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public String getIncludeEvents() {
        return includeEvents;
    }

    public void setIncludeEvents(String includeEvents) {
        this.includeEvents = includeEvents;
    }

    public String getExcludeEvents() {
        return excludeEvents;
    }

    public void setExcludeEvents(String excludeEvents) {
        this.excludeEvents = excludeEvents;
    }

    public String getSubscriberDetailInfo() {
        return subscriberDetailInfo;
    }

    public void setSubscriberDetailInfo(String subscriberDetailInfo) {
        this.subscriberDetailInfo = subscriberDetailInfo;
    }
}
