/*
 * Carries what is needed to reach a JMS subscriber: the JNDI environment for building an initial
 * context, and the JNDI names of the connection factory and destination to look up in it. All
 * values are plain strings, set and returned as given. Nothing here checks that type is topic or
 * queue or that the names resolve.
 */
package com.icbc.ctp.engine.event.jms.impl;

import com.icbc.ctp.engine.event.jms.api.IJmsSubscriberDetailInfo;
import com.icbc.ctp.engine.event.spi.subscribe.SubscriberDetailInfo;

/**
 * JMS方式的订阅者详细信息：JNDI 环境、连接工厂与目的地名称.
 */
public class JmsSubscriberDetailInfo extends SubscriberDetailInfo implements
        IJmsSubscriberDetailInfo {

    private static final long serialVersionUID = -3720585317150624977L;

    /** JNDI 初始上下文工厂类. */
    private String initialContextFactory;

    /** JNDI 服务地址. */
    private String providerUrl;

    /** JNDI 用户. */
    private String principal;

    /** JNDI 口令. */
    private String password;

    /** 连接工厂的 JNDI 名称. */
    private String connectionFactoryJndiName;

    /** 目的地的 JNDI 名称. */
    private String destinationJndiName;

    /** 目的地类型：topic 或 queue. */
    private String type;

    /**
     * 未设置协议时为 "jms".
     */
    @Override
    public String getProtocol() {
        // The inherited value wins when set; only null gives the default, e.g. a subscriber
        // configured with no protocol reports "jms".
        String protocol = super.getProtocol();
        return protocol == null ? "jms" : protocol;
    }

    public String getInitialContextFactory() {
        return initialContextFactory;
    }

    public void setInitialContextFactory(String initialContextFactory) {
        this.initialContextFactory = initialContextFactory;
    }

    public String getProviderUrl() {
        return providerUrl;
    }

    public void setProviderUrl(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Kept as set and returned as is; nothing here masks or encodes it.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getConnectionFactoryJndiName() {
        return connectionFactoryJndiName;
    }

    public void setConnectionFactoryJndiName(String jndiName) {
        this.connectionFactoryJndiName = jndiName;
    }

    public String getDestinationJndiName() {
        return destinationJndiName;
    }

    public void setDestinationJndiName(String jndiName) {
        this.destinationJndiName = jndiName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
