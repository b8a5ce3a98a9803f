package com.icbc.ctp.engine.event.server.api.handler;

import com.icbc.ctp.framework.container.IServiceContainerInHandler;

/**
 * 事件服务输入处理接口。
 *
 */
public interface IEventServerInHandler extends IServiceContainerInHandler {
}
