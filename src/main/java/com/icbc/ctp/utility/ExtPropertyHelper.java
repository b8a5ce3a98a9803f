package com.icbc.ctp.utility;

import org.w3c.dom.Element;

/**
 * Reads an &lt;ext-property&gt; element: each &lt;entry key="..." value="..."/&gt; child becomes one
 * entry (a repeated key keeps the last value).
 */
public final class ExtPropertyHelper {

	private ExtPropertyHelper() {
	}

	/**
	 * The entries of the element; no element gives empty properties.
	 */
	public static ExtProperty load(Element element) {
		ExtProperty property = new ExtProperty();
		for (Element entry : DomUtils.getChildElementsByTagName(element, "entry")) {
			property.setEntryValue(entry.getAttribute("key"), entry.getAttribute("value"));
		}
		return property;
	}
}
