/*
 * Converts one object to a JMS message by testing its runtime type in a fixed order. The session
 * passed in creates every new message, and nothing is kept between calls.
 */
package com.icbc.ctp.infra.spring.jms.support.converter;

import java.io.Serializable;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.Session;

/**
 * 按对象类型选择消息：Message 原样返回，String 为 TextMessage，byte[] 为 BytesMessage，
 * Map 为 MapMessage，其他 Serializable 对象为 ObjectMessage.
 */
public class SimpleMessageConverter implements MessageConverter {

    public Message toMessage(Object object, Session session) throws JMSException {
        // The order matters: String, byte[] and HashMap-like maps are Serializable too, so they
        // must be tested before the last branch, and a Message is passed through first.
        if (object instanceof Message) {
            return (Message) object;
        } else if (object instanceof String) {
            return session.createTextMessage((String) object);
        } else if (object instanceof byte[]) {
            BytesMessage message = session.createBytesMessage();
            message.writeBytes((byte[]) object);
            return message;
        } else if (object instanceof Map) {
            MapMessage message = session.createMapMessage();
            // Entries are copied one by one, so a non-String key, null included, aborts the whole
            // conversion. Per the JMS API, values other than primitive wrappers, String and byte[]
            // raise MessageFormatException.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Cannot convert non-String key of type ["
                        + (entry.getKey() == null ? null : entry.getKey().getClass().getName())
                        + "] to JMS MapMessage entry");
                }
                message.setObject((String) entry.getKey(), entry.getValue());
            }
            return message;
        } else if (object instanceof Serializable) {
            return session.createObjectMessage((Serializable) object);
        }
        // Null objects and objects that are not serializable end here, and the message names their
        // type or null.
        throw new IllegalArgumentException("Cannot convert object of type ["
            + (object == null ? null : object.getClass().getName()) + "] to JMS message.");
    }
}
