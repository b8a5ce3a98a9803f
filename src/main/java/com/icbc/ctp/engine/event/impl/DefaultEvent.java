/*
 * Mutable bean for one event bound for one subscriber: its identity (serial number, event, event
 * service, subscriber), its payload, and its send and retry state. No setter checks or copies its
 * argument. The int fields start at 0 until set, so a new instance has result 0 (sending) and
 * retryCount 0.
 */
package com.icbc.ctp.engine.event.impl;

import com.icbc.ctp.engine.event.api.IEvent;

import java.io.Serializable;
import java.util.Date;

/**
 * 默认事件类：事件的各项属性，由 DefaultEventFactory 创建.
 */
public class DefaultEvent implements IEvent {

    private static final long serialVersionUID = -6125347801835290211L;

    /** 事件流水号. */
    private String serialNO;

    /** 事件标识. */
    private String eventId;

    /** 事件服务标识. */
    private String eventServiceId;

    /** 订阅者标识. */
    private String subscriberId;

    /** 事件数据. */
    private Serializable eventData;

    /** 已重试次数. */
    private int retryCount;

    /** 事件生成时间. */
    private Date createTime;

    /** 最近一次发送时间. */
    private Date sendTime;

    /** 发送结果：0 发送中，100 已回执，-1 失败. */
    private int result;

    /** 最大重试次数. */
    private int maxRetryCount;

    /** 重试间隔（秒）. */
    private int retryInterval;

    /** 有效期（秒）. */
    private int validTime;

    /** 重试策略类. */
    private String policyClass;

    public String getSerialNO() {
        return serialNO;
    }

    public void setSerialNO(String serialNO) {
        this.serialNO = serialNO;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventServiceId() {
        return eventServiceId;
    }

    public void setEventServiceId(String eventServiceId) {
        this.eventServiceId = eventServiceId;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public Serializable getEventData() {
        return eventData;
    }

    /**
     * Held by reference, so a payload changed after this call changes the event too.
     */
    public void setEventData(Serializable eventData) {
        this.eventData = eventData;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Any value is accepted, including one above maxRetryCount; this class enforces no limit.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Returns the same Date object that was set, so a caller that changes it changes this event's
     * creation time.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getSendTime() {
        return sendTime;
    }

    /**
     * Stored as given without a copy, so the caller's later changes to the Date show through here.
     */
    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    public int getValidTime() {
        return validTime;
    }

    public void setValidTime(int validTime) {
        this.validTime = validTime;
    }

    public String getPolicyClass() {
        return policyClass;
    }

    public void setPolicyClass(String policyClass) {
        this.policyClass = policyClass;
    }

    /**
     * Leaves out the payload, the times and the retry settings, so logging an event never prints
     * eventData; e.g. result 100 after two retries ends with ", result=100, retryCount=2]".
     */
    public String toString() {
        return "DefaultEvent[serialNO=" + serialNO + ", eventServiceId=" + eventServiceId
            + ", eventId=" + eventId + ", subscriberId=" + subscriberId + ", result=" + result
            + ", retryCount=" + retryCount + "]";
    }
}
