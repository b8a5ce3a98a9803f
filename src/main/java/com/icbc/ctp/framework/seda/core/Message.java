package com.icbc.ctp.framework.seda.core;

/**
 * A message travelling through the SEDA channels: a payload plus read-only headers.
 */
public interface Message<T> {

	/** The headers, never null. */
	MessageHeaders getHeaders();

	T getPayload();
}
