/*
 * Decides whether a pending event, not expired and under its retry limit, is resent now.
 */
package com.icbc.ctp.engine.event.api.send;

import com.icbc.ctp.engine.event.api.IEvent;

public abstract interface IRetrySendEventPolicy {

	public abstract boolean isNeedRetry(IEvent event);
}
