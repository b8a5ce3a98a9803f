package com.icbc.ctp.framework.container;

/**
 * What a service is given besides the message: the container running it, whose out-request
 * channel it may send on.
 */
public interface IServiceContext {

	IServiceInOutContainer getServiceContainer();
}
