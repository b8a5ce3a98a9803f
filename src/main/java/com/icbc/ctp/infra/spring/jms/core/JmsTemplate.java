/*
 * Sends one JMS message per call. send opens a connection from the configured factory, then a
 * session and a producer for the given destination, and lets the MessageCreator build the message
 * on that session. It then closes the producer, the session and the connection in that order.
 * setConnectionFactory must be called before the first send.
 */
package com.icbc.ctp.infra.spring.jms.core;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * 发送 JMS 消息的模板：每次发送打开连接、会话和生产者，发送后全部关闭.
 */
public class JmsTemplate {

    /** 连接工厂. */
    private ConnectionFactory connectionFactory;

    /** true 为发布/订阅（topic），false 为点对点（queue）；发送时以传入的目的地为准. */
    private boolean pubSubDomain = false;

    public void setConnectionFactory(ConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    public void setPubSubDomain(boolean pubSubDomain) {
        this.pubSubDomain = pubSubDomain;
    }

    /**
     * 向目的地发送一条由 messageCreator 创建的消息（非事务会话，自动确认）.
     *
     * @param destination 目的地
     * @param messageCreator 消息创建者
     * @throws JMSException 连接、创建或发送失败
     */
    public void send(Destination destination, MessageCreator messageCreator) throws JMSException {
        ConnectionFactory cf = this.connectionFactory;
        // A missing factory or destination fails before any connection is opened.
        if (cf == null) {
            throw new IllegalStateException("ConnectionFactory is not set.");
        }
        if (destination == null) {
            throw new IllegalArgumentException("Destination is null.");
        }
        Connection connection = cf.createConnection();
        try {
            // Each finally closes only what was opened, so a failure creating the session still
            // closes the connection.
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            try {
                MessageProducer producer = session.createProducer(destination);
                try {
                    // The creator builds the message on the same session that sends it.
                    producer.send(messageCreator.createMessage(session));
                } finally {
                    producer.close();
                }
            } finally {
                session.close();
            }
        } finally {
            connection.close();
        }
    }
}
