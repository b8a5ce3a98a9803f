package com.icbc.ctp.framework.seda.message;

import com.icbc.ctp.framework.seda.core.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds messages, either from a payload or as a changed copy of another message.
 */
public final class MessageBuilder<T> {

	private final T payload;

	private final Map<String, Object> headers = new HashMap<String, Object>();

	private final Message<T> originalMessage;

	private boolean modified;

	private MessageBuilder(T payload, Message<T> originalMessage) {
		this.payload = payload;
		this.originalMessage = originalMessage;
		if (originalMessage != null) {
			headers.putAll(originalMessage.getHeaders());
		}
	}

	/**
	 * A builder holding the message's payload and headers. Built unchanged, it gives back the same
	 * message.
	 */
	public static <T> MessageBuilder<T> fromMessage(Message<T> message) {
		return new MessageBuilder<T>(message.getPayload(), message);
	}

	public static <T> MessageBuilder<T> withPayload(T payload) {
		return new MessageBuilder<T>(payload, null);
	}

	/**
	 * Sets a header; a null value removes it. A null or empty name is ignored.
	 */
	public MessageBuilder<T> setHeader(String headerName, Object headerValue) {
		if (headerName != null && headerName.length() > 0) {
			modified = true;
			if (headerValue == null) {
				headers.remove(headerName);
			} else {
				headers.put(headerName, headerValue);
			}
		}
		return this;
	}

	/**
	 * Sets the header only where it has no value yet.
	 */
	public MessageBuilder<T> setHeaderIfAbsent(String headerName, Object headerValue) {
		if (headers.get(headerName) == null) {
			setHeader(headerName, headerValue);
		}
		return this;
	}

	/**
	 * Copies every header of the map, overwriting values already set.
	 */
	public MessageBuilder<T> copyHeaders(Map<String, ?> headersToCopy) {
		if (headersToCopy != null) {
			for (Map.Entry<String, ?> e : headersToCopy.entrySet()) {
				setHeader(e.getKey(), e.getValue());
			}
		}
		return this;
	}

	/**
	 * Copies the headers of the map that are not set yet.
	 */
	public MessageBuilder<T> copyHeadersIfAbsent(Map<String, ?> headersToCopy) {
		if (headersToCopy != null) {
			for (Map.Entry<String, ?> e : headersToCopy.entrySet()) {
				setHeaderIfAbsent(e.getKey(), e.getValue());
			}
		}
		return this;
	}

	public Message<T> build() {
		if (!modified && originalMessage != null) {
			return originalMessage;
		}
		return new GenericMessage<T>(payload, headers);
	}
}
