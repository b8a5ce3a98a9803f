package com.icbc.ctp.engine.event.api.trace;

import com.icbc.ctp.engine.event.api.IEvent;

/**
 * 事件追踪处理接口.
 */
public interface IEventTracer {
    /**
     * 记入发送出去的事件.
     *
     * @param event 事件
     */
    void record(IEvent event);

    /**
     * 事件接受标记，接收方收到事件后调用.
     *
     * @param eventSerialNo 事件流水号
     */
    void receipt(String eventSerialNo);

    /**
     * 分页查询并返回当前发送的事件的流水号.
     *
     * @param start 指定起始位置
     * @param limit 每次取出的数据
     * @return 当前发送的事件的流水号
     */
    String[] querySending(int start, int limit);

    /**
     * 分页查询并返回所有事件.
     *
     * @param start 分页查询指定起始位置
     * @param limit 分页查询每次取出的数据
     * @return 所有事件
     */
    IEvent[] queryAll(int start, int limit);

    /**
     * 根据流水号查询事件.
     *
     * @param eventSerialNo 事件流水号
     * @return 事件
     */
    IEvent query(String eventSerialNo);

    /**
     * 判断事件是否存在.
     *
     * @param serialNO 事件流水号
     * @return 当事件存在时返回true,否则返回false.
     */
    boolean isExist(String serialNO);

    /**
     * 删除事件.
     *
     * @param eventSerialNo 事件流水号
     */
    void remove(String eventSerialNo);
}
