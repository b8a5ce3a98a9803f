package com.icbc.ctp.engine.event.api.subscribe;

import org.w3c.dom.Element;

/**
 * 订阅者详细信息转换接口.
 * <br>
 * [功能说明]
 */
public interface ISubscriberDetailInfoResolver {
    /**
     * 将订阅者详细信息从xml字符串转换成对象.
     *
     * @param xmlStr xml字符串
     * @return 订阅者详细信息对象
     */
    ISubscriberDetailInfo fromXml(String xmlStr);

    /**
     * 将订阅者详细信息从xml文档树转换成对象.
     *
     * @param xmlObj xml文档树
     * @return 订阅者详细信息对象
     */
    ISubscriberDetailInfo fromXml(Element xmlObj);

    /**
     * 将订阅者详细信息转换成xml字符串.
     *
     * @param obj 订阅者详细信息对象
     * @return xml字符串
     */
    String toXml(ISubscriberDetailInfo obj);
}
