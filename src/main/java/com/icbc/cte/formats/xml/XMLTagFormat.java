/*
 * Writes and reads a single XML opening tag that sits around a data element's text. initializeFrom
 * takes the tag name and data name from a configuration node's attributes and keeps the whole
 * attribute map. format builds "<tag attr=\"value\" ...>" from that map, escaping each value
 * through getXMLKeyWordFmtStr. extract splits incoming text at the opening tag, either by chaining
 * the configured decorators or by finding "<tag>" itself. unformat returns the element unchanged,
 * and getXMLKeyWordUnFmtStr reverses the entity escaping or returns the content of a CDATA
 * section.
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

public class XMLTagFormat extends DataElementFormat {

	private static Log	OformatLog	= LogFactory.getOformatLog();

	/**
	 * Name of the XML tag written as <tagValue>
	 */
	public String tagValue;

	/**
	 * Attribute map of the configuration node; initializeFrom sets it, and format needs it, so
	 * initializeFrom must run before format.
	 */
	protected NamedNodeMap attrList;

	public static final String	CDATA_START	= "<![CDATA[";

	public static final String	CDATA_END	= "]]>";

	/**
	 * xmlKeyWordFmtHt 特殊字符格式化的转换对应表
	 */
	private static final Hashtable	xmlKeyWordFmtHt		= new Hashtable(5);

	/**
	 * xmlKeyWordUnFmtHt 特殊字符反格式化的转换对应表
	 */
	private static final Hashtable	xmlKeyWordUnFmtHt	= new Hashtable(5);
	static {
		// Each of the five reserved XML characters maps to its predefined entity; lookups use
		// one-character strings.
		xmlKeyWordFmtHt.put("<", "&lt;");
		xmlKeyWordFmtHt.put(">", "&gt;");
		xmlKeyWordFmtHt.put("&", "&amp;");
		xmlKeyWordFmtHt.put("'", "&apos;");
		xmlKeyWordFmtHt.put("\"", "&quot;");

		// The inverse table is keyed by the full entity text, including the '&' and the ';'.
		xmlKeyWordUnFmtHt.put("&lt;", "<");
		xmlKeyWordUnFmtHt.put("&gt;", ">");
		xmlKeyWordUnFmtHt.put("&amp;", "&");
		xmlKeyWordUnFmtHt.put("&apos;", "'");
		xmlKeyWordUnFmtHt.put("&quot;", "\"");
	}

	/**
	 * Returns a pair: element 0 is the tag part and element 1 is the remaining content; with no
	 * tag name, both elements are the whole source.
	 */
	public String[] extract(String source) throws CTEInvalidRequestException {
		String[] astring = new String[2];

		if ((this.getTagValue() == null) ||
				(this.getTagValue().trim().length() == 0)) {
			astring[0] = source;
			astring[1] = source;
			return astring;
		}

		int dl;
		// With decorators, "<tag>" is not searched for: each decorator gets the previous
		// decorator's element 0, the first decorator applied (the last declared) supplies the
		// content, and the final element 0 becomes the tag part.
		if ((dl = this.getDecorators().size()) > 0)
		{
			String[] tmp = new String[2];
			tmp[0] = source;

			Decorator d;
			// decorators are applied in reverse order of declaration
			for (int i = 1; i <= dl; i++) {
				d = (Decorator) this.getDecorators().elementAt(dl - i);
				tmp = d.extract(tmp[0]);
				if (i == 1)
				{
					astring[1] = tmp[1];
				}
			}

			astring[0] = tmp[0];
		} else
			if (source.length() <= this.getTagValue().length() + 2) {      // <[]>
				astring[0] = source;
				astring[1] = "";
			} else {
				// Only the first exact "<tag>" counts, so a tag written with attributes, such as
				// "<ab x=\"1\">", is not found.
				int i = source.indexOf("<" + this.tagValue + ">");
				if (i == -1) {
					astring[0] = source;
					astring[1] = "";
					OformatLog.error("->oFormat", "During the process of XMLTagFormat " +
							"unformatting, tag" + tagValue +
							"does not exist in " + source.toString());
				} else {
					// Index just past the tag, e.g. tag "ab" found at 3 gives 3 + 2 + 2 = 7.
					int tagBeginPos = i + tagValue.length() + 2;     // <[]>

					astring[0] = source.substring(i, tagBeginPos);
					String tmp = source.substring(0, i);
					astring[1] = source.substring(tagBeginPos, source.length()).
					  trim();
					// Trimmed text before the tag is joined to trimmed text after it, so "xy <ab>
					// z" yields {"<ab>", "xyz"}.
					astring[1] = tmp.trim() + astring[1];
				}
			}
		return astring;
	}

	// handle the tag with attributes
	public Object format(DataElement element, Object outDataSource) {
		if ((this.getTagValue() == null) ||
				(this.getTagValue().trim().length() == 0)) {
			return "";
		}

		StringBuffer retStr = new StringBuffer("<");
		retStr.append(this.getTagValue());
		// Every node attribute except the two configuration keys is written, with escaped values,
		// so tagName="ab" and id="a&b" produce <ab id="a&amp;b">.
		int len = this.attrList.getLength();
		for (int i = 0; i < len; i++) {
			Node attrNode = (Node) this.attrList.item(i);
			String nodeName = attrNode.getNodeName();
			String nodeValue = attrNode.getNodeValue();
			// Don't write tagName and dataName attributes
			if (!nodeName.equals("tagName") && !nodeName.equals("dataName")) {
				retStr.append(" ");
				retStr.append(nodeName);
				retStr.append("=\"");
				retStr.append(this.getXMLKeyWordFmtStr(nodeValue));
				retStr.append("\"");
			}
		}
		return retStr.append(">").toString();
	}

	/**
	 * Concatenates each decorator's toString in declaration order; no decorators gives "".
	 */
	public String getDecoratorString() {
		String tmp = "";
		Vector decorators = this.getDecorators();

		Decorator decorator;
		if (decorators.size() > 0) {
			for (int k = 0; k < decorators.size(); k++) {
				decorator = (Decorator) decorators.elementAt(k);
				tmp += decorator.toString();
			}
		}
		return tmp;
	}

	protected String getTagValue() {
		return this.tagValue;
	}

	/**
	 * The tag is reset to "" first, so a node without a tagName attribute makes format and
	 * toString return "".
	 */
	public Object initializeFrom(Node aNode) {
		this.tagValue = "";
		this.attrList = aNode.getAttributes();
		int len = this.attrList.getLength();
		for (int i = 0; i < len; i++) {
			Node attrNode = (Node) this.attrList.item(i);

			if (attrNode.getNodeName().equals("tagName")) {
				this.setTagValue(attrNode.getNodeValue());
			} else if (attrNode.getNodeName().equals("dataName")) {
				this.setDataName(attrNode.getNodeValue());
			}
		}

		return this;
	}

	public Boolean isConstant() {
		return true;
	}

	public void setTagValue(String tagValue) {
		this.tagValue = tagValue;
	}

	/**
	 * tabCount is raised before the tag check, so each call, including one returning "", indents
	 * later calls one tab deeper.
	 */
	public String toString() {
		String tmp = "";
		for (int i = 0; i < tabCount; i++) {
			tmp += "\t";
		}
		tabCount++;

		if ((this.tagValue == null) || (this.tagValue.trim().length() == 0)) {
			return "";
		}
		tmp += "<XMLTagFormat tagName= " + this.tagValue + ">\n" +
			this.getDecoratorString();
		return tmp;
	}

	/**
	 * The tag carries no data, so the element comes back unchanged.
	 */
	@Override
    public DataElement unformat(Object dataSource, DataElement element) throws
			CTEInvalidRequestException {
		return element;
	}

	// 对有特殊字符的XML字符串格式化的方法
	public String getXMLKeyWordFmtStr(String xmlFmtStr) {
		String c = null;
		StringBuffer sb = new StringBuffer();

		if (xmlFmtStr == null) {
			return null;
		}
		for (int i = 0; i < xmlFmtStr.length(); i++) {
			c = xmlFmtStr.substring(i, i + 1);
			if (xmlKeyWordFmtHt.containsKey(c)) {
				c = (String) xmlKeyWordFmtHt.get(c);
			}
			sb.append(c);

		}
		return sb.toString();
	}

	// 对有特殊字符的XML字符串反格式化的方法
	public String getXMLKeyWordUnFmtStr(String xmlUnFmtStr) throws
			CTEInvalidRequestException {
		int i = 0;
		int endIndex = -1;
		String c = null;
		String keyWord = null;
		StringBuffer sb = new StringBuffer();

		if (xmlUnFmtStr == null) {
			return null;
		}

		// If any CDATA start marker is present, only the first CDATA section's content is returned
		// and text outside it is dropped; otherwise entities are decoded.
		int cdataStart = xmlUnFmtStr.indexOf(CDATA_START);

		if (cdataStart < 0) {
			while (i < xmlUnFmtStr.length()) {
				c = xmlUnFmtStr.substring(i, i + 1);
				if (c.equalsIgnoreCase("&")) {
					// An '&' opens a candidate up to the next ';'; only the five known entities
					// are replaced, e.g. "a&lt;b" gives "a<b", while others such as "&nbsp;" are
					// copied one character at a time.
					endIndex = xmlUnFmtStr.indexOf(';', i + 1);
					if (endIndex != -1) {
						keyWord = xmlUnFmtStr.substring(i, endIndex + 1);
						if (xmlKeyWordUnFmtHt.containsKey(keyWord)) {
							c = (String) xmlKeyWordUnFmtHt.get(keyWord);
							i = endIndex + 1;
							sb.append(c);
							continue;
						}
					}
				}
				i++;
				sb.append(c);
			}
		} else {
			// CDATA content is taken verbatim
			int cdataEnd = xmlUnFmtStr.indexOf(CDATA_END);
			// The end marker must come after the start; "<![CDATA[x]]>" gives "x", and a missing
			// or earlier end marker raises CTEInvalidRequestException naming the tag and input.
			if (cdataEnd > 0 && cdataStart < cdataEnd) {
				sb.append(xmlUnFmtStr.substring(
						cdataStart + CDATA_START.length(), cdataEnd));
			} else {
				throw new CTEInvalidRequestException(
						"", "", "Failed to unformat data!\n" + "Tagname=" +
						this.tagValue + "\n" + "Input=" + xmlUnFmtStr);
			}
		}
		return sb.toString();
	}
}
