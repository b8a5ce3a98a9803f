package com.icbc.ctp.engine.event.api.subscribe;

/**
 * 事件发布订阅接口.
 * 用于定义订阅的方法
 * 以及订阅信息修改，删除之后通知到其他集群节点的方法
 * <br>
 * [功能说明]
 */
public interface IEventSubscribe {
    /**
     * 根据订阅者ID查找订阅者信息.
     * 
     * @param subscriberId 订阅者ID,由调用方自己给定，通常是身份标识，例如用户名，应用名，IP地址等
     * @return 订阅信息.
     */
    SubscriberInfo query(String subscriberId);

    /**
     * 查询所有订阅信息.
     * 
     * @return 订阅信息数组
     */
    SubscriberInfo[] queryAll();

    /**
     * 删除订阅（包括对应该订阅的所有订阅关系信息）.
     * 
     * @param subscriberId 订阅标识
     */
    void removeSubscribe(String subscriberId);

    /**
     * 添加订阅信息.
     * 
     * @param subscriber 订阅信息
     */
    void subscribe(SubscriberInfo subscriber);
}
