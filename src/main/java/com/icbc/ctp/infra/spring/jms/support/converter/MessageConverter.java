package com.icbc.ctp.infra.spring.jms.support.converter;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

/**
 * 把 Java 对象转换为 JMS 消息.
 */
public interface MessageConverter {

    /**
     * 在给定会话上把对象转换为 JMS 消息.
     *
     * @param object 要发送的对象
     * @param session 会话
     * @return JMS 消息
     * @throws JMSException 创建消息失败
     */
    Message toMessage(Object object, Session session) throws JMSException;
}
