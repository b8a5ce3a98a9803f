package com.icbc.ctp.framework.container.impl;

import com.icbc.ctp.framework.container.ServiceContainerMetadata;
import com.icbc.ctp.framework.container.spi.AbstractServiceInOutContainer;

/**
 * The service container as it comes: services found by the resolvers handle requests, replies
 * and errors; the answering channels go to the handlers set for them.
 */
public class DefaultServiceInOutContainer extends AbstractServiceInOutContainer {

	public DefaultServiceInOutContainer(ServiceContainerMetadata serviceContainerMetadata) {
		super(serviceContainerMetadata);
	}
}
