package com.icbc.ctp.infra.spring.jms.core;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

/**
 * 由调用者在 JmsTemplate 打开的会话上创建要发送的 JMS 消息.
 */
public interface MessageCreator {

    /**
     * 创建要发送的消息.
     *
     * @param session JmsTemplate 打开的会话
     * @return 要发送的消息
     * @throws JMSException 创建失败
     */
    Message createMessage(Session session) throws JMSException;
}
