package com.icbc.ctp.utility;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reading DOM elements: direct child elements by name and the text of an element.
 */
public final class DomUtils {

	private DomUtils() {
	}

	/**
	 * The direct child elements with this tag (or local) name, in document order; empty for a
	 * null element.
	 */
	public static List<Element> getChildElementsByTagName(Element element, String name) {
		List<Element> result = new ArrayList<Element>();
		if (element == null) {
			return result;
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element && nameMatches(node, name)) {
				result.add((Element) node);
			}
		}
		return result;
	}

	/**
	 * The first direct child element with this tag (or local) name, or null (also for a null
	 * element).
	 */
	public static Element getChildElementByTagName(Element element, String name) {
		if (element == null) {
			return null;
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element && nameMatches(node, name)) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * The text of the element: its text and CDATA children (and entity references) joined,
	 * comments left out, nothing trimmed.
	 */
	public static String getTextValue(Element element) {
		StringBuilder sb = new StringBuilder();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if ((node instanceof CharacterData && !(node instanceof org.w3c.dom.Comment))
					|| node instanceof EntityReference) {
				sb.append(node.getNodeValue() == null ? node.getTextContent() : node.getNodeValue());
			}
		}
		return sb.toString();
	}

	private static boolean nameMatches(Node node, String name) {
		return name.equals(node.getNodeName()) || name.equals(node.getLocalName());
	}
}
