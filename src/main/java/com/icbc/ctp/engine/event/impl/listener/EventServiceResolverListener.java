/*
 * When the event server is starting, this listener adds a fresh EventServiceResolver to it,
 * treating the lifecycle source as an IServiceContainer. Each time the starting phase fires, a new
 * resolver instance is created.
 */
package com.icbc.ctp.engine.event.impl.listener;

import com.icbc.ctp.engine.event.impl.resolver.EventServiceResolver;
import com.icbc.ctp.engine.event.server.api.IEventServerListener;
import com.icbc.ctp.framework.container.AbstractLifeCycle;
import com.icbc.ctp.framework.container.ILifeCycle;
import com.icbc.ctp.framework.container.IServiceContainer;

public class EventServiceResolverListener extends AbstractLifeCycle.AbstractLifeCycleListener
		implements IEventServerListener {

	@Override
	public void lifeCycleStarting(ILifeCycle event) {
		IServiceContainer eventServer = (IServiceContainer) event;
		eventServer.addServiceResolver(new EventServiceResolver());
	}

}
