/*
 * init reads dataName, padChar, alignment and fieldLen from the definition attributes, and both
 * format and unformat rely on those settings. Both directions cast the data to Context, so this
 * field works only with that context type.
 */
package com.icbc.ctp.newfmt.definition;

import com.icbc.ctp.core.impl.Context;

/**
 * Fixed-width field. It writes one context value padded to fieldLen; the parent writes the
 * siblings. Reading takes fieldLen characters, then chains to the next sibling through next.
 */
public class FixLenNode extends Node {
	private String dataName;
	private String padChar = "";
	/**
	 * "left" puts the padding before the value; any other string puts it after.
	 */
	private String alignment = "left";
	private int fieldLen;

	/**
	 * Must run before format or unformat. A missing dataName attribute throws
	 * NullPointerException, while a missing or unparsable fieldLen is ignored and leaves fieldLen
	 * at 0.
	 */
	public void init() {
		dataName = ((AttrNode) getAttrs().get("dataName")).getNodeValue();
		if (getAttrs().get("padChar") != null) padChar = ((AttrNode) getAttrs().get("padChar")).getNodeValue();
		if (getAttrs().get("alignment") != null) alignment = ((AttrNode) getAttrs().get("alignment")).getNodeValue();
		try {
			fieldLen = Integer.parseInt(((AttrNode) getAttrs().get("fieldLen"))
					.getNodeValue());
		} catch (Exception e) {
		}

	}

	@Override
	public String format(Object context) {
		StringBuffer sb = new StringBuffer("");
		Context ctx = (Context) context;
		try {
			String value = (String) ctx.getValueAt(dataName);
			// Values at or above fieldLen are written whole, not cut. Example: fieldLen 5, padChar
			// "0" and value "42" give fillSize 3, so the output is "00042" for left alignment and
			// "42000" otherwise.
			if (value.length() < fieldLen) {
				int fillSize = fieldLen - value.length();
				String padding = "";
				for (int i = 0; i < fillSize; i++) {
					padding += padChar;
				}
				if ("left".equals(alignment)) {
					value = padding + value;
				} else {
					value = value + padding;
				}
			}
			sb.append(value);
		} catch (Exception e) {
			e.printStackTrace();
			for (int i = 0; i < fieldLen; i++) {
				sb.append(padChar);
			}
		}
		return sb.toString();
	}

	@Override
	public void unformat(Object data, String xml) {
		Context ctx = (Context) data;
		// Throws StringIndexOutOfBoundsException, not caught here, when the input is shorter than
		// fieldLen.
		String value = xml.substring(0, getFieldLen());
		try {
			// Only the padding is removed: leading pad characters for "left", trailing ones otherwise.
			String pad = "(" + java.util.regex.Pattern.quote(getPadChar()) + ")+";
			// Example: with padChar "0", "00042" becomes "42" for left alignment, and "42000"
			// becomes "42" otherwise.
			value = value.replaceAll("left".equals(getAlignment()) ? "^" + pad : pad + "$", "");
			ctx.setValueAt(getDataName(), value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When this field uses up the input exactly, the next sibling is not called and its value
		// stays unset.
		if (getFieldLen() < xml.length()) {
			xml = xml.substring(getFieldLen());
			if (getNext() != null) {
				getNext().unformat(data, xml);
			}
		}
	}

	@Override
	public Node cloneObject() {
		// Copies the four settings but not the attributes, parent or next; next is set only if a
		// later sibling is added after this clone.
		FixLenNode c = new FixLenNode();
		c.setAlignment(getAlignment());
		c.setDataName(getDataName());
		c.setPadChar(getPadChar());
		c.setFieldLen(getFieldLen());
		cloneChildren(c);
		return c;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getPadChar() {
		return padChar;
	}

	public void setPadChar(String padChar) {
		this.padChar = padChar;
	}

	public String getAlignment() {
		return alignment;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	public int getFieldLen() {
		return fieldLen;
	}

	public void setFieldLen(int fieldLen) {
		this.fieldLen = fieldLen;
	}
}
