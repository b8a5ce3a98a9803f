/*
 * Renders a named definition with a context by formatting the first child of a fresh copy; the
 * root node itself writes nothing.
 */
package com.icbc.ctp.newfmt;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.newfmt.definition.Node;

public class Format implements IFormat {

	@Override
	public String format(String id, IContext context) {
		Node node = FmtDefManager.get().getDef(id);
		return node.getChildren().get(0).format(context);
	}

}
