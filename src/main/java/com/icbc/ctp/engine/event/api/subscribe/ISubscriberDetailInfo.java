package com.icbc.ctp.engine.event.api.subscribe;

import java.io.Serializable;
import java.util.Map;

/**
 * 
 * 订阅者详细信息.
 * <br>
 * [功能说明]
 * 
 */
public interface ISubscriberDetailInfo extends Serializable{
    /**
     * @return 订阅者扩展属性
     */
    Map<String, String> getExtProperty();

    /**
     * 设置订阅者扩展属性
     * @param extProperty 扩展属性
     */
    void setExtProperty(Map<String, String> extProperty);

    /**
     * 取得订阅者属性
     * @param key 属性key
     * @return 属性值
     */
    String getExtProperty(String key);

    /**
     * 设置订阅者属性
     * @param key 属性key
     * @param value 属性值
     */
    void setExtProperty(String key, String value);
    
    /**
     * 删除订阅属性
     * @param key 具体待删除属性key 
     */
    void removeExtProperty(String key);

    /**
     *通讯协议 
     */
    String getProtocol();
    
    /**
     * 设置通讯协议
     * @param protocol 通讯协议
     */
    void setProtocol(String protocol);
}
