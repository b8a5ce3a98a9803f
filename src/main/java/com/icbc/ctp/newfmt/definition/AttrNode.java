/*
 * Leaf node for one definition attribute: nodeName is the attribute name and nodeValue its text,
 * which may be a ${...} expression.
 */
package com.icbc.ctp.newfmt.definition;

public class AttrNode extends Node {
	public AttrNode() {
		super.setNodeType(NodeType.ATTR);
	}

	@Override
	public Node cloneObject() {
		AttrNode n = new AttrNode();
		n.setNodeType(getNodeType());
		n.setNodeName(getNodeName());
		n.setNodeValue(getNodeValue());
		n.setParent(getParent());
		return n;
	}

}
