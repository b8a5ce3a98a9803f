/*
 * Recognises and emits the opening tag of a keyed collection in an XML-like text stream.
 * initializeFrom takes tagName into tagValue and dataName into the data name, and keeps the node's
 * attribute map, which format writes back as escaped attributes. extract splits an input string
 * into the opening tag and the text around it, directly or through the configured decorators.
 * XMLKCollFormat.extract reads tagValue through the public getTagValue to find the matching
 * closing tag. unformat returns the data element unchanged, since the tag carries no data.
 */
package com.icbc.cte.formats.xml;

import com.icbc.cte.base.CTEInvalidRequestException;
import com.icbc.cte.base.DataElement;
import com.icbc.cte.base.DataElementFormat;
import com.icbc.cte.base.Decorator;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XMLKCollTagFormat extends DataElementFormat {
	private static Log OformatLog = LogFactory.getOformatLog();

	public String tagValue;

	protected NamedNodeMap attrList;

	/**
	 * The five characters escaped on output, each mapped to its entity. During unescaping, these
	 * keys also flag raw special characters.
	 */
	private static final Hashtable<String, String> xmlKeyWordFmtHt = new Hashtable<String, String>(5);

	/**
	 * Maps the entity text, including the ';', back to its character, so only exact entities
	 * match.
	 */
	private static final Hashtable<String, String> xmlKeyWordUnFmtHt = new Hashtable<String, String>(5);

	static {
		xmlKeyWordFmtHt.put("<", "&lt;");
		xmlKeyWordFmtHt.put(">", "&gt;");
		xmlKeyWordFmtHt.put("&", "&amp;");
		xmlKeyWordFmtHt.put("'", "&apos;");
		xmlKeyWordFmtHt.put("\"", "&quot;");

		xmlKeyWordUnFmtHt.put("&lt;", "<");
		xmlKeyWordUnFmtHt.put("&gt;", ">");
		xmlKeyWordUnFmtHt.put("&amp;", "&");
		xmlKeyWordUnFmtHt.put("&apos;", "'");
		xmlKeyWordUnFmtHt.put("&quot;", "\"");
	}

	/**
	 * Index 0 is the consumed opening tag and index 1 is the text left for the next format. A
	 * blank tag value returns the source in both slots.
	 */
	public String[] extract(String source) throws CTEInvalidRequestException {
		String[] astring = new String[2];
		try {
			if (getTagValue() == null || getTagValue().trim().length() == 0) {
				astring[0] = source;
				astring[1] = source;

				return astring;
			}

			int dl = getDecorators().size();

			// Decorators run from the last in the list to the first, each on the part consumed by
			// the one before. Only the first one run supplies the remainder.
			if (dl > 0) {
				String tmp[] = new String[2];
				tmp[0] = source;
				for (int i = 1; i <= dl; i++) {
					Decorator d = (Decorator) getDecorators().elementAt(dl - i);
					tmp = d.extract(tmp[0]);
					if (i == 1) {
						astring[1] = tmp[1];
					}
				}
				astring[0] = tmp[0];
			} else {

				// "<" plus the tag plus ">" is tagValue.length() + 2 characters. A source of that
				// length or shorter is logged as an error and returned whole with an empty
				// remainder, so for tag "a" even "<a>" itself lands here.
				if (source.length() <= getTagValue().length() + 2) {
					astring[0] = source;
					astring[1] = "";
					OformatLog.error("->oFormat",
							"XMLKCollTagFormat unformat extract data：" + source + " failed, tagValue is："
									+ tagValue
									+ " error occurs because：length of the string which is going to be unformated is less than length the tag defines.");
				} else {
					int i = source.indexOf("<" + tagValue + ">");
					if (i == -1) {
						astring[0] = source;
						astring[1] = "";
						OformatLog
								.error(
										"->oFormat",
										new StringBuilder().append("XMLKCollTagFormat unformat extract data：").append(
												source).append(" failed, tagValue is：").append(tagValue).append(
												" error occurs because：string which is going to be unformated does not exist ")
												.append("<").append(tagValue).append(">").toString());
					} else {
						// Text before and after the first opening tag is trimmed and joined. For
						// tag "a" and "  <a>x", i is 2 and tagBeginPos is 5, so index 0 is "<a>"
						// and index 1 is "x".
						int tagBeginPos = i + tagValue.length() + 2;
						astring[0] = source.substring(i, tagBeginPos);
						String tmp = source.substring(0, i);
						astring[1] = source.substring(tagBeginPos, source.length()).trim();
						astring[1] = tmp.trim() + astring[1];
					}
				}
			}

			return astring;
		} catch (CTEInvalidRequestException e) {
			OformatLog.error("->oFormat", "XMLKCollTagFormat unformat extract data：" + source
					+ " failed, tagValue is："
					+ tagValue);
			throw e;
		}
	}

	/**
	 * A blank tag gives "". The output depends only on the configuration, never on dataElement.
	 */
	public Object format(DataElement dataElement, Object outDataSource) {

		if ((getTagValue() == null) || (getTagValue().trim().length() == 0)) {
			return "";
		}

		Node attrNode;
		// Attributes other than tagName and dataName follow the tag in document order, with values
		// escaped. attrList must have been set by initializeFrom.
		StringBuffer retStr = new StringBuffer("<");

		retStr.append(getTagValue());

		int len = attrList.getLength();

		for (int i = 0; i < len; i++) {
			attrNode = attrList.item(i);

			String nodeName = attrNode.getNodeName();
			String nodeValue = attrNode.getNodeValue();

			// tagName and dataName configure the format and are not written as attributes.
			if (nodeName.equals("tagName") || nodeName.equals("dataName")) {
				continue;
			}

			retStr.append(" ");
			retStr.append(nodeName);
			retStr.append("=\"");
			retStr.append(getXMLKeyWordFmtStr(nodeValue));
			retStr.append("\"");
		}

		retStr.append(">");

		return retStr.toString();
	}

	/**
	 * Concatenates each decorator's toString in list order, or returns "" when there are none.
	 */
	public String getDecoratorString() {

		String tmp = "";
		com.icbc.cte.base.Decorator decorator;

		Vector decorators = getDecorators();

		if (decorators.size() > 0) {

			for (int k = 0; k < decorators.size(); k++) {

				decorator = (com.icbc.cte.base.Decorator) decorators.elementAt(k);

				tmp = tmp + decorator.toString();

			}

		}

		return tmp;

	}

	/**
	 * XMLKCollFormat.extract builds its closing-tag search from this value.
	 */
	public String getTagValue() {
		return tagValue;
	}

	/**
	 * tagValue is reset to "" first, so a node without tagName leaves a blank format that passes
	 * text through and writes nothing.
	 */
	public Object initializeFrom(Node aNode) {
		tagValue = "";
		attrList = aNode.getAttributes();

		Node attrNode;
		int len = attrList.getLength();

		for (int i = 0; i < len; i++) {
			attrNode = attrList.item(i);

			if (attrNode.getNodeName().equals("tagName")) {
				this.setTagValue(attrNode.getNodeValue());
			} else {
				if (attrNode.getNodeName().equals("dataName")) {
					this.setDataName(attrNode.getNodeValue());
				}
			}

		}

		return this;
	}

	/**
	 * Always true, because format ignores the data element.
	 */
	public Boolean isConstant() {
		return new Boolean(true);
	}

	public void setTagValue(String tagValue) {
		this.tagValue = tagValue;
	}

	/**
	 * Indents by tabCount tabs and increments tabCount on every call, even when a blank tag
	 * returns "".
	 */
	public String toString() {
		String tmp = "";
		int i;
		for (i = 0; i < tabCount; i++) {
			tmp = tmp + "\t";
		}
		tabCount++;
		if (tagValue != null && tagValue.trim().length() != 0) {
			tmp = tmp + "<XMLKCollTagFormat tagName= " + tagValue + ">\n" + getDecoratorString();
		} else {
			tmp = "";
		}

		return tmp;
	}

	/**
	 * The opening tag holds no data, so dataElement comes back as given.
	 */
	public DataElement unformat(Object dataSource, DataElement dataElement) throws CTEInvalidRequestException {

		return dataElement;
	}

	/**
	 * Each of the five characters in the table becomes its entity, so "'" turns into "&apos;".
	 * Null gives null.
	 */
	protected String getXMLKeyWordFmtStr(String xmlFmtStr) {
		String c = null;
		StringBuffer sb = new StringBuffer();

		if (xmlFmtStr == null) {
			return null;
		}

		for (int i = 0; i < xmlFmtStr.length(); i++) {
			c = xmlFmtStr.substring(i, i + 1);

			if (xmlKeyWordFmtHt.containsKey(c)) {
				c = xmlKeyWordFmtHt.get(c);
			}

			sb.append(c);
		}

		return sb.toString();

	}

	/**
	 * Any raw <, >, ' or " fails, and & must open one of the five entities closed by the next ';'.
	 * For example, "a&lt;b" gives "a<b", while "&lt" with no ';' throws.
	 */
	protected String getXMLKeyWordUnFmtStr(String xmlUnFmtStr) throws CTEInvalidRequestException {
		int i = 0, endIndex = -1;
		String c = null;
		String keyWord = null;
		StringBuffer sb = new StringBuffer();

		if (xmlUnFmtStr == null) {
			return null;
		}

		while (i < xmlUnFmtStr.length()) {

			c = xmlUnFmtStr.substring(i, i + 1);

			if (xmlKeyWordFmtHt.containsKey(c)) {
				if (!c.equalsIgnoreCase("&")) {
					throw new CTEInvalidRequestException("", "", "Failed to unformat data!\nTagname=" + tagValue
							+ "\nInput=" + xmlUnFmtStr);
				}

				// The candidate entity runs from '&' to the first ';' after it, so "&ltx;" is
				// looked up whole and rejected.
				endIndex = xmlUnFmtStr.indexOf(';', i + 1);
				if (endIndex != -1) {
					keyWord = xmlUnFmtStr.substring(i, endIndex + 1);
					if (xmlKeyWordUnFmtHt.containsKey(keyWord)) {
						c = xmlKeyWordUnFmtHt.get(keyWord);
						i = endIndex + 1;
						sb.append(c);

						continue;
					}
				}

				throw new CTEInvalidRequestException("", "", "Failed to unformat data!\nTagname=" + tagValue
						+ "\nInput=" + xmlUnFmtStr);
			} else {
				i += 1;
				sb.append(c);
			}
		}

		return sb.toString();
	}

}
