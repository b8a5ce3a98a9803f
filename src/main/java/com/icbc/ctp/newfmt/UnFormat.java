/*
 * Reads XML into the given context using a copy of the named definition, whose first child does
 * the parsing.
 */
package com.icbc.ctp.newfmt;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.newfmt.definition.Node;

public class UnFormat {

	public static UnFormat get() {
		return new UnFormat();
	}

	public IContext unformat(String id, String xml, IContext context) {
		Node node = null;
		try {
			node = FmtDefManager.get().getDef(id);
		} catch (Exception e) {
			throw new RuntimeException("Format definition of " + id
					+ " not found.", e);
		}
		// Drops everything up to the first '>' so that an XML declaration is not taken for the
		// root tag.
		if (xml.contains("<?xml")) {
			xml = xml.substring(xml.indexOf(">") + 1);
		}
		node.getChildren().get(0).unformat(context, xml);
		return context;
	}
}
