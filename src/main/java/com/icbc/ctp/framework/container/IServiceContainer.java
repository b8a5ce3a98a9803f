package com.icbc.ctp.framework.container;

/**
 * A container that runs services, found by its resolvers, for the messages it receives.
 */
public interface IServiceContainer extends ILifeCycle {

	String getID();

	ServiceContainerMetadata getServiceContainerMetadata();

	/**
	 * Adds a resolver; resolvers are asked in the order they were added.
	 */
	void addServiceResolver(IServiceResolver resolver);
}
