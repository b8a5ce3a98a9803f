/*
 * Plain bean describing one event: identity and text fields, alarm settings, extension properties
 * and retry policy class. The three numeric settings start at the interface's none constants
 * rather than zero, so an explicitly configured zero stays distinguishable from one never
 * configured. Setters store what they get without any checks.
 */
package com.icbc.ctp.engine.event.api;

import com.icbc.ctp.utility.ExtProperty;

/**
 * 默认事件定义信息类，由 EventDefinitionParser 从配置生成.<br>
 * 有效期、最大重试次数、重试间隔未配置时为 Integer.MIN_VALUE，表示取事件服务的设置.
 */
public class EventDefinition implements IEventDefinition {

    /**
     * Fixed so that instances written by Java serialization can still be read back after
     * compatible field changes; changing it makes older serialized forms unreadable.
     */
    private static final long serialVersionUID = 4803771605961725376L;

    /** 事件标识. */
    private String id;

    /** 事件名称. */
    private String name;

    /** 事件描述. */
    private String description;

    /** 事件类型. */
    private String type;

    /** 告警类型. */
    private String alarmType;

    /** 告警级别. */
    private String alarmLevel;

    /** 扩展属性. */
    private ExtProperty extProperty;

    /** 有效期（秒）. */
    private int validTime = VALID_TIME_NONE_VALUE;

    /** 最大重试次数. */
    private int maxRetryCount = MAX_RETRY_COUNT_NONE_VALUE;

    /** 重试间隔（秒）. */
    private int retryInterval = RETRY_INTERVAL_NONE_VALUE;

    /** 重试策略类. */
    private String policyClass;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarmLevel() {
        return alarmLevel;
    }

    public void setAlarmLevel(String alarmLevel) {
        this.alarmLevel = alarmLevel;
    }

    /**
     * Returns the stored object itself, null until set, so changes made through it affect this
     * definition.
     */
    public ExtProperty getExtProperty() {
        return extProperty;
    }

    public void setExtProperty(ExtProperty extProperty) {
        this.extProperty = extProperty;
    }

    public int getValidTime() {
        return validTime;
    }

    /**
     * Any int is stored, negatives included; passing the none value again restores the fall back
     * to the event service setting.
     */
    public void setValidTime(int validTime) {
        this.validTime = validTime;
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

    public String getPolicyClass() {
        return policyClass;
    }

    public void setPolicyClass(String policyClass) {
        this.policyClass = policyClass;
    }
}
