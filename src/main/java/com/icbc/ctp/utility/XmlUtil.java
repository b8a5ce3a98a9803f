package com.icbc.ctp.utility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;

/**
 * XML helpers: parsing into DOM, XPath lookups relative to a node (e.g. "root/params/param" from
 * a document), node text, and writing a node back to text.
 */
public final class XmlUtil {

	private static final ThreadLocal<XPath> XPATH = new ThreadLocal<XPath>() {
		@Override
		protected XPath initialValue() {
			return XPathFactory.newInstance().newXPath();
		}
	};

	private XmlUtil() {
	}

	/**
	 * Parses XML text (any encoding declaration is ignored, the text is already decoded).
	 * 
	 * @throws IllegalArgumentException when the text is not well-formed XML
	 */
	public static Document parseString(String xml) {
		try {
			return newBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot parse xml: " + e.getMessage(), e);
		}
	}

	/**
	 * Parses XML text that carries no encoding declaration, as bytes in the given encoding.
	 */
	public static Document parseStringThrowsException(String xml, String encoding) throws Exception {
		InputSource source = new InputSource(new ByteArrayInputStream(xml.getBytes(encoding)));
		source.setEncoding(encoding);
		return newBuilder().parse(source);
	}

	/**
	 * Parses an XML stream (its own declaration gives the encoding).
	 */
	public static Document parseStream(InputStream in) throws Exception {
		return newBuilder().parse(in);
	}

	/**
	 * The first node the XPath selects from the given node, or null (also for a null node).
	 */
	public static Node findNode(Node node, String xpath) {
		if (node == null) {
			return null;
		}
		return (Node) evaluate(node, xpath, XPathConstants.NODE);
	}

	/**
	 * Every node the XPath selects from the given node, in document order (empty for a null node).
	 */
	public static NodeList findNodes(Node node, String xpath) {
		if (node == null) {
			return EMPTY;
		}
		return (NodeList) evaluate(node, xpath, XPathConstants.NODESET);
	}

	/**
	 * An iterator over {@link #findNodes(Node, String)}; nextNode() gives null after the last one.
	 */
	public static NodeIterator findNodeIterator(Node node, String xpath) {
		return new ListIterator(node, findNodes(node, xpath));
	}

	/**
	 * The text of the node (for an element, all the text inside it), or null for a null node.
	 */
	public static String getNodeValue(Node node) {
		return node == null ? null : node.getTextContent();
	}

	/**
	 * The text of the first node the XPath selects from the given node, or null when none.
	 */
	public static String getNodeValue(Node node, String xpath) {
		return getNodeValue(findNode(node, xpath));
	}

	/**
	 * The node as XML text, without an XML declaration and without indenting.
	 */
	public static String node2String(Node node) {
		return node2String(node, false, false);
	}

	/**
	 * The node as XML text.
	 * 
	 * @param xmlDeclaration whether the text starts with an XML declaration
	 * @param indent whether elements are put on their own, indented lines
	 */
	public static String node2String(Node node, boolean xmlDeclaration, boolean indent) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, xmlDeclaration ? "no" : "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot write xml: " + e.getMessage(), e);
		}
	}

	private static DocumentBuilder newBuilder() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	private static Object evaluate(Node node, String xpath, javax.xml.namespace.QName type) {
		try {
			return XPATH.get().evaluate(xpath, node, type);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException("Invalid xpath [" + xpath + "]: " + e.getMessage(), e);
		}
	}

	private static final NodeList EMPTY = new NodeList() {
		public Node item(int index) {
			return null;
		}

		public int getLength() {
			return 0;
		}
	};

	/**
	 * Walks a fixed node list.
	 */
	private static final class ListIterator implements NodeIterator {

		private final Node root;

		private final NodeList nodes;

		private int next;

		ListIterator(Node root, NodeList nodes) {
			this.root = root;
			this.nodes = nodes;
		}

		public Node getRoot() {
			return root;
		}

		public int getWhatToShow() {
			return NodeFilter.SHOW_ALL;
		}

		public NodeFilter getFilter() {
			return null;
		}

		public boolean getExpandEntityReferences() {
			return true;
		}

		public Node nextNode() throws DOMException {
			return next < nodes.getLength() ? nodes.item(next++) : null;
		}

		public Node previousNode() throws DOMException {
			return next > 0 ? nodes.item(--next) : null;
		}

		public void detach() {
			next = nodes.getLength();
		}
	}
}
