/*
 * Default event server: a plain in/out service container built from the given metadata, with start
 * and stop handled by the inherited container logic.
 */
package com.icbc.ctp.engine.event.server.impl;

import com.icbc.ctp.engine.event.server.api.IEventServer;
import com.icbc.ctp.framework.container.ServiceContainerMetadata;
import com.icbc.ctp.framework.container.spi.AbstractServiceInOutContainer;

public class DefaultEventServerImpl extends AbstractServiceInOutContainer implements IEventServer {
	
	public DefaultEventServerImpl(ServiceContainerMetadata serviceContainerMetadata) {
		super(serviceContainerMetadata);
	}
	
	@Override
	protected void doStop() throws Exception {
		super.doStop();
	}
	
}
