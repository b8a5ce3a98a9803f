package com.icbc.ctp.framework.extensionpoint;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One contribution to a CTPExtensionPoint. Its attributes are read by the point's user; for
 * "CreateContextFromMessage" each key is the class name of a listener.
 */
public class CTPExtension {

	private Map<String, String> attr = new LinkedHashMap<String, String>();

	public Map<String, String> getAttr() {
		return attr;
	}

	public void setAttr(Map<String, String> attr) {
		this.attr = attr;
	}

}
