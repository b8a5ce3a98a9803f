package com.icbc.ctp.util;

/**
 * Helpers for printing definitions back as XML.
 */
public final class DefinitionUtil {

	private DefinitionUtil() {
	}

	/**
	 * An attribute with a leading space, e.g. <code> id="op1"</code>, the value escaped for XML;
	 * a null value gives "" (the attribute is left out).
	 */
	public static String printProperty(String name, String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(" ").append(name).append("=\"");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/**
	 * A boolean attribute, e.g. <code> combineContext="true"</code>.
	 */
	public static String printProperty(String name, boolean value) {
		return printProperty(name, String.valueOf(value));
	}
}
