package com.icbc.ctp.framework.seda.message;

import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.framework.seda.core.MessageHeaders;

import java.io.Serializable;
import java.util.Map;

/**
 * The plain message: a payload and a copy of the given headers.
 */
public class GenericMessage<T> implements Message<T>, Serializable {

	private static final long serialVersionUID = -8458146245306440578L;

	private final T payload;

	private final MessageHeaders headers;

	public GenericMessage(T payload) {
		this(payload, null);
	}

	/**
	 * @param headers copied; may be null
	 */
	public GenericMessage(T payload, Map<String, Object> headers) {
		this.payload = payload;
		this.headers = new MessageHeaders(headers);
	}

	public MessageHeaders getHeaders() {
		return headers;
	}

	public T getPayload() {
		return payload;
	}

	public String toString() {
		return "[Payload=" + payload + "][Headers=" + headers + "]";
	}
}
