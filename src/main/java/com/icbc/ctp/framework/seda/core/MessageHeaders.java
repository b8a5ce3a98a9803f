/*
 * Holds a message's headers as an unmodifiable snapshot. The constructor copies the non-null
 * entries of a map, reads and views pass through to that copy, and all four mutators throw.
 * get(key, type) adds a checked cast on top of the plain lookup.
 */
package com.icbc.ctp.framework.seda.core;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Read-only header map of a message. Builders copy it; changing it throws
 * UnsupportedOperationException, as for any unmodifiable map.
 */
public final class MessageHeaders implements Map<String, Object>, Serializable {

	private static final long serialVersionUID = 4235867215734624163L;

	private final Map<String, Object> headers;

	/**
	 * Copies the given map; null entries are left out.
	 */
	public MessageHeaders(Map<String, ?> headers) {
		// Copying means later changes to the caller's map never reach these headers; a null
		// argument gives an empty map.
		Map<String, Object> copy = new HashMap<String, Object>();
		if (headers != null) {
			for (Map.Entry<String, ?> e : headers.entrySet()) {
				// Dropping null keys and values keeps the rule that a null from get means the
				// header is absent.
				if (e.getKey() != null && e.getValue() != null) {
					copy.put(e.getKey(), e.getValue());
				}
			}
		}
		// Wrapping the copy makes keySet, values and entrySet reject changes too, so the read-only
		// rule also holds through the views.
		this.headers = Collections.unmodifiableMap(copy);
	}

	/**
	 * The value under the key, or null. A value of another type than asked for throws
	 * IllegalArgumentException.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(Object key, Class<T> type) {
		Object value = headers.get(key);
		if (value == null) {
			return null;
		}
		// isAssignableFrom accepts subtypes: an Integer header read with Number.class is returned,
		// while int.class is refused for it.
		if (!type.isAssignableFrom(value.getClass())) {
			throw new IllegalArgumentException("Incorrect type specified for header '" + key + "'. Expected ["
					+ type + "] but actual type is [" + value.getClass() + "]");
		}
		return (T) value;
	}

	public int size() {
		return headers.size();
	}

	public boolean isEmpty() {
		return headers.isEmpty();
	}

	public boolean containsKey(Object key) {
		return headers.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return headers.containsValue(value);
	}

	public Object get(Object key) {
		return headers.get(key);
	}

	public Object put(String key, Object value) {
		throw new UnsupportedOperationException("MessageHeaders is immutable.");
	}

	public Object remove(Object key) {
		throw new UnsupportedOperationException("MessageHeaders is immutable.");
	}

	public void putAll(Map<? extends String, ? extends Object> m) {
		throw new UnsupportedOperationException("MessageHeaders is immutable.");
	}

	public void clear() {
		throw new UnsupportedOperationException("MessageHeaders is immutable.");
	}

	public Set<String> keySet() {
		return headers.keySet();
	}

	public Collection<Object> values() {
		return headers.values();
	}

	public Set<Map.Entry<String, Object>> entrySet() {
		return headers.entrySet();
	}

	/**
	 * Only another MessageHeaders can be equal, and then only when their entry maps are equal.
	 */
	public boolean equals(Object obj) {
		return this == obj || (obj instanceof MessageHeaders && headers.equals(((MessageHeaders) obj).headers));
	}

	public int hashCode() {
		return headers.hashCode();
	}

	public String toString() {
		return headers.toString();
	}
}
