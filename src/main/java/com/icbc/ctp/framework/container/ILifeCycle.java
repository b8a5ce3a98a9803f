package com.icbc.ctp.framework.container;

import java.util.List;

/**
 * Something that is started and stopped, telling its listeners as it goes.
 */
public interface ILifeCycle {

	void start() throws Exception;

	void stop() throws Exception;

	boolean isRunning();

	/**
	 * The live list of listeners; add to it before start.
	 */
	List<Listener> getListeners();

	/**
	 * Told of the steps of a life cycle.
	 */
	interface Listener {

		/** Before the component starts its work. */
		void lifeCycleStarting(ILifeCycle event);

		/** After the component has started. */
		void lifeCycleStarted(ILifeCycle event);

		/** After the component has stopped. */
		void lifeCycleStopped(ILifeCycle event);
	}
}
