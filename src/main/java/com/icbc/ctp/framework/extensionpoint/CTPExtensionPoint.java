package com.icbc.ctp.framework.extensionpoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A named hook, defined as an IoC module (e.g. "CreateContextFromMessage"), with the extensions
 * contributed to it.
 */
public class CTPExtensionPoint {

	private List<CTPExtension> extensions = new ArrayList<CTPExtension>();

	public List<CTPExtension> getExtensions() {
		return extensions;
	}

	public void setExtensions(List<CTPExtension> extensions) {
		this.extensions = extensions;
	}

}
