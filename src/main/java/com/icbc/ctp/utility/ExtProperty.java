package com.icbc.ctp.utility;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extension properties of a definition: the key/value entries of its &lt;ext-property&gt; element.
 */
public class ExtProperty implements Serializable {

	private static final long serialVersionUID = 3146257339415836712L;

	private final Map<String, String> entries = new LinkedHashMap<String, String>();

	public void setEntryValue(String key, String value) {
		entries.put(key, value);
	}

	/**
	 * The value of the entry, or null when there is none.
	 */
	public String getEntryValue(String key) {
		return entries.get(key);
	}

	/**
	 * The value of the entry as an int; the default when it is missing, blank or not a number.
	 */
	public int getEntryValueAsInt(String key, int defaultValue) {
		String value = entries.get(key);
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	public String toString() {
		return entries.toString();
	}
}
