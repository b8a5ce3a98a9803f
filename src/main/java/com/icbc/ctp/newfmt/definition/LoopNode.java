/*
 * Repeats its first child once for each item of a list found in the data under the element name;
 * any other children are not used.
 */
package com.icbc.ctp.newfmt.definition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoopNode extends ControlNode {

	public LoopNode() {
		super.setNodeType(NodeType.LOOP);
	}

	@Override
	public void unformat(Object data, String xml) {
		// Stores a new empty list under element and uses it as the child's data, so the items the
		// child reads are appended to it. If a list is already stored there, setValue returns that
		// list, and repeated loop tags fill one list.
		List list = new ArrayList();
		getChildren().get(0).unformat(setValue(data, getElement(), list), xml);
	}

	@Override
	public String format(Object data) {
		StringBuffer sb = new StringBuffer();
		List list = null;

		// A List as data is taken to hold the list at index 0. Any other object is read through a
		// method named get plus element that is declared on its class. A failure leaves list null,
		// so nothing is written.
		if (data instanceof Map)
			list = (List) ((Map) data).get(getElement());
		else if (data instanceof List)
			list = (List) ((List) data).get(0);
		else {
			try {
				list = (List) data.getClass()
						.getDeclaredMethod("get" + getElement(), null)
						.invoke(data, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (null != list) {
			for (Object d : list) {
				String xml = getChildren().get(0).format(d);
				sb.append(xml);
			}
		}
		return sb.toString();
	}

	@Override
	public Node cloneObject() {
		LoopNode node = new LoopNode();
		node.setNodeType(getNodeType());
		node.setNodeName(getNodeName());
		node.setTag(getTag());
		node.setAttrs(cloneAttr(getAttrs()));
		node.setElement(getElement());
		cloneChildren(node);
		node.setParent(getParent());
		return node;
	}
}
