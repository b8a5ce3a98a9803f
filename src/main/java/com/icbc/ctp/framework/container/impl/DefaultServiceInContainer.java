package com.icbc.ctp.framework.container.impl;

import com.icbc.ctp.framework.container.ServiceContainerMetadata;
import com.icbc.ctp.framework.container.spi.AbstractServiceInOutContainer;

/**
 * A container used from its in side only: a handler set for the in-request channel (or the
 * resolved services) answers on the in-reply and in-error channels, whose handlers subclasses set.
 */
public class DefaultServiceInContainer extends AbstractServiceInOutContainer {

	public DefaultServiceInContainer(ServiceContainerMetadata serviceContainerMetadata) {
		super(serviceContainerMetadata);
	}
}
