package com.icbc.ctp.engine.event.server.api.handler;

import com.icbc.ctp.framework.container.IServiceContainerOutHandler;

/**
 * 事件服务输出处理接口。
 *
 */
public interface IEventServerOutHandler extends IServiceContainerOutHandler {
}
