package com.icbc.ctp.framework.seda.core;

/**
 * A named channel that messages are sent to.
 */
public interface MessageChannel {

	/** The name the channel is registered under in MessageChannelManager. */
	String getName();

	/**
	 * Sends the message, blocking if necessary.
	 * 
	 * @return whether the message was sent
	 */
	boolean send(Message<?> message);

	/**
	 * Sends the message, waiting at most timeout milliseconds where the channel may block; a
	 * negative timeout waits as long as needed.
	 * 
	 * @return whether the message was sent
	 */
	boolean send(Message<?> message, long timeout);
}
