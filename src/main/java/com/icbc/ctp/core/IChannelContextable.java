package com.icbc.ctp.core;

/**
 * 通道上下文信息接口
 *
 */
public abstract interface IChannelContextable {
	
}
