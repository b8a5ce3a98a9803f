package com.icbc.ctp.engine.event.server.api;

import com.icbc.ctp.framework.container.IServiceInOutContainer;

/**
 * 事件服务接口，应被具体的事件服务所实现。
 *
 */
public interface IEventServer extends IServiceInOutContainer {
}
