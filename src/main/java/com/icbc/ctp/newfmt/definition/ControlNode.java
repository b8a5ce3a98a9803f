package com.icbc.ctp.newfmt.definition;

/**
 * Node that controls the data rather than mapping one element: it is written as the element named
 * by tag and works on the data found under the key element.
 */
public class ControlNode extends Node {

	private String tag;

	private String element;

	public ControlNode() {
		super();
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getElement() {
		return element;
	}

	public void setElement(String element) {
		this.element = element;
	}
}
