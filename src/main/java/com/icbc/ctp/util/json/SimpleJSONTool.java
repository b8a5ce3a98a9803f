package com.icbc.ctp.util.json;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads JSON text into plain Java values.
 */
public final class SimpleJSONTool {

	private SimpleJSONTool() {
	}

	/**
	 * An object becomes a Map, an array a List (nested the same way), a string a String, a number
	 * an Integer, Long, BigInteger, Double or BigDecimal, true/false a Boolean, and null (or blank
	 * text) null.
	 * 
	 * @throws org.json.JSONException when the text is not JSON
	 */
	public static Object getObject(String json) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		Object value = new JSONTokener(json).nextValue();
		if (value instanceof JSONObject) {
			return ((JSONObject) value).toMap();
		}
		if (value instanceof JSONArray) {
			return ((JSONArray) value).toList();
		}
		if (JSONObject.NULL.equals(value)) {
			return null;
		}
		return value;
	}
}
