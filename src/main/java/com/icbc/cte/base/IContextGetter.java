/*
 * Implementations return the IContext through getServerContext; reset takes no arguments.
 */
package com.icbc.cte.base;

import com.icbc.ctp.core.IContext;

/**
 * 用于框架内部获取基于CTP2.0的context的接口，可以调用reset重置
 */
public interface IContextGetter {
	public IContext getServerContext();

	public void reset();
}
