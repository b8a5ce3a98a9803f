/*
 * Drives a start/stop state machine: start and stop are final and synchronized, track a volatile
 * state, call doStart or doStop and notify the listeners. A failure in a starting listener,
 * doStart or doStop leaves the state FAILED, from which start or stop may be called again.
 */
package com.icbc.ctp.framework.container;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs start and stop once each, calling the subclass's doStart and doStop between the listener
 * calls. A listener's failure fails the start.
 */
public abstract class AbstractLifeCycle implements ILifeCycle {

	private static final int STOPPED = 0;
	private static final int STARTING = 1;
	private static final int STARTED = 2;
	private static final int STOPPING = 3;
	private static final int FAILED = -1;

	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	private volatile int state = STOPPED;

	public final synchronized void start() throws Exception {
		// Because the method is synchronized, STARTING is only seen here when a listener or
		// doStart calls start again on the same thread; that call returns at once.
		if (state == STARTED || state == STARTING) {
			return;
		}
		state = STARTING;
		try {
			for (Listener listener : listeners) {
				listener.lifeCycleStarting(this);
			}
			doStart();
			state = STARTED;
		} catch (Exception e) {
			state = FAILED;
			throw e;
		}
		// Runs after the state is STARTED and outside the try, so a listener that throws here
		// propagates its exception but leaves the component started.
		for (Listener listener : listeners) {
			listener.lifeCycleStarted(this);
		}
	}

	public final synchronized void stop() throws Exception {
		if (state == STOPPED || state == STOPPING) {
			return;
		}
		state = STOPPING;
		try {
			doStop();
			state = STOPPED;
		} catch (Exception e) {
			state = FAILED;
			throw e;
		}
		for (Listener listener : listeners) {
			listener.lifeCycleStopped(this);
		}
	}

	/**
	 * Reads the volatile state without the lock, so it can be called while start or stop holds it;
	 * it is already true during STARTING.
	 */
	public boolean isRunning() {
		return state == STARTED || state == STARTING;
	}

	public List<Listener> getListeners() {
		return listeners;
	}

	protected void doStart() throws Exception {
	}

	protected void doStop() throws Exception {
	}

	/**
	 * A listener that does nothing; override the steps of interest.
	 */
	public static abstract class AbstractLifeCycleListener implements Listener {

		public void lifeCycleStarting(ILifeCycle event) {
		}

		public void lifeCycleStarted(ILifeCycle event) {
		}

		public void lifeCycleStopped(ILifeCycle event) {
		}
	}
}
