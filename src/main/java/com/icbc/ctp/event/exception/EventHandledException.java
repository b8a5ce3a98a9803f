/*
 * Listeners, ListenerChain and GenericEventBroadcaster raise this failure type. Each constructor
 * passes its arguments unchanged to the TranFailException constructor with the same parameters, so
 * that class stores the code, location, message, cause and arguments.
 */
package com.icbc.ctp.event.exception;

import com.icbc.cte.base.TranFailException;

public class EventHandledException extends TranFailException {
	private static final long serialVersionUID = 471014068383902828L;

	public EventHandledException(String errMsg) {
		
		super(errMsg);
		
	}

	/**
	 * Takes a code and a message, with no location and no cause.
	 */
	public EventHandledException(String errorCode, String errorMsg) {
		super(errorCode, errorMsg);

	}

	/**
	 * ListenerChain uses this form to wrap failures that are not EventHandledException, so its
	 * method tag becomes the message.
	 */
	public EventHandledException(String errorCode, String errorMsg, Throwable t) {

		super(errorCode, errorMsg, t);

	}

	public EventHandledException(String errorCode, String errorMsg, Throwable t,
			Object[] args) {

		super(errorCode, errorMsg, t, args);

	}

	/**
	 * With three strings, the order is code, then location, then message.
	 */
	public EventHandledException(String errorCode, String errorLocation,
			String errorMsg) {

		super(errorCode, errorLocation, errorMsg);

	}

	public EventHandledException(String errorCode, String errorLocation,
			String errorMsg, Throwable t) {

		super(errorCode, errorLocation, errorMsg, t);

	}

	public EventHandledException(String errorCode, String errorLocation,
			String errorMsg, Object[] args) {
		super(errorCode, errorLocation, errorMsg, args);
	}

	public EventHandledException(String errorCode, String errorLocation,
			String errorMsg, Throwable t, Object[] args) {

		super(errorCode, errorLocation, errorMsg, t, args);
	}

	/**
	 * interInfo is passed through as the fifth argument, and TranFailException defines what it
	 * means.
	 */
	public EventHandledException(String errorCode, String errorLocation,
			String errorMsg, Throwable t, String interInfo) {

		super(errorCode, errorLocation, errorMsg, t, interInfo);
	}

}
