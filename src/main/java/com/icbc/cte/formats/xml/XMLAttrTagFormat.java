/*
 * Renders a keyed data collection as an XML start tag with attributes and reads those attributes
 * back into it. initializeFrom keeps the config node's attributes in attrList and takes tagName
 * and dataName from them; format and unformat walk that list, so initializeFrom must run first. A
 * configured value starting with $ is bound to the collection entry named after the $, and other
 * values are written as constants and skipped when reading. Two static tables drive escaping on
 * output and unescaping on input.
 */
package com.icbc.cte.formats.xml;

import com.icbc.cte.base.CTEInvalidRequestException;
import com.icbc.cte.base.CTEObjectNotFoundException;
import com.icbc.cte.base.DataElement;
import com.icbc.cte.base.DataElementFormat;
import com.icbc.cte.base.Decorator;
import com.icbc.cte.base.KeyedDataCollection;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** 
 * 属性型格式化，只输出开始标签：<tag1 id="xxx" ...>
 * 属性值以$开头时，$后为绑定数据的dataName；否则为常量。
 */
public class XMLAttrTagFormat extends DataElementFormat {

	private static Log OformatLog = LogFactory.getOformatLog();

	/**
	 * Null until initializeFrom resets it to the empty string before reading tagName; a null or
	 * blank value makes extract echo the input, format and toString return an empty string, and
	 * unformat return the element untouched.
	 */
	public String tagValue;

	/**
	 * Holds every attribute of the config node, including tagName and dataName, which format and
	 * unformat skip by name.
	 */
	protected NamedNodeMap attrList;

	// XML保留字符转义
	private static Hashtable xmlKeyWordFmtHt = new Hashtable(5);

	static {
		xmlKeyWordFmtHt.put("<", "&lt;");
		xmlKeyWordFmtHt.put(">", "&gt;");
		xmlKeyWordFmtHt.put("&", "&amp;");
		xmlKeyWordFmtHt.put("'", "&apos;");
		xmlKeyWordFmtHt.put("\"", "&quot;");
	}

	/**
	 * Mirror of xmlKeyWordFmtHt: each of the five entities maps back to the character that table
	 * escapes.
	 */
	private static Hashtable xmlKeyWordUnFmtHt = new Hashtable(5);

	static {
		xmlKeyWordUnFmtHt.put("&lt;", "<");
		xmlKeyWordUnFmtHt.put("&gt;", ">");
		xmlKeyWordUnFmtHt.put("&amp;", "&");
		xmlKeyWordUnFmtHt.put("&apos;", "'");
		xmlKeyWordUnFmtHt.put("&quot;", "\"");
	}

	/*提取数据
	 * (non-Javadoc)
	 * @see com.icbc.cte.base.DataElementFormat#extract(java.lang.String)
	 */
	public String[] extract(String source) throws CTEInvalidRequestException {

		String[] result = new String[2];
		try {
			if (getTagValue() == null || getTagValue().trim().length() == 0) {
				result[0] = source;
				result[1] = source;
				return result;
			}
			
			int  dl =getDecorators().size();			
			// A decorator chain replaces the built-in split. With decorators d0 and d1, d1 splits
			// the source and supplies the remainder, then d0 extracts from d1's front part.
			if (dl >0 ){
				String[] tmp = new String[2];
				tmp[0] = source;
				for (int i = 1; i <= dl; i++) {
					Decorator d = (Decorator) getDecorators().elementAt(dl - i);
					tmp = d.extract(tmp[0]);
					if (i == 1)
						result[1] = tmp[1];
				}
				result[0] = tmp[0];
			}else{

				//防止extract过程中调用数据越界异常
				if (source.length() <= getTagValue().length() + 2) {
					result[0] = source;
					result[1] = "";
					return result;
				}
				int i = source.indexOf(">");
				if (i == -1) {
					result[0] = source;
					result[1] = "";
					OformatLog
							.error("->oFormat",
									"XMLAttrTagFormat unformat extract data："
											+ source
											+ " failed, Source does not exist'>'");
				} else {
					// result[0] keeps the '>' and is not trimmed; for <t a="1"> <x/> the parts are
					// <t a="1"> and <x/>.
					result[0] = source.substring(0, i + 1);
					result[1] = source.substring(i + 1, source.length()).trim();
				}
			}
		} catch (CTEInvalidRequestException e){
			OformatLog
			.error("->oFormat",
					"XMLAttrTagFormat unformat extract data："
							+ source	+ " failed, tagValue is "+tagValue);
			throw e;
		}
		return result;
	}

	/**
	 * 相应为 <tag1 id="xxx" >
	 * 输出多少，看该element是否为KeyDataCollection
	 */
	public Object format(DataElement element, Object outDataSource) {
		if (getTagValue() == null || getTagValue().trim().length() == 0)
			return "";

		StringBuffer retStr = new StringBuffer("<");
		retStr.append(getTagValue());

		int len = attrList.getLength();
		for (int i = 0; i < len; i++) {
			Node attrNode = attrList.item(i);
			String nodeName = attrNode.getNodeName();
			String nodeValue = attrNode.getNodeValue();
			if (nodeName.equals("tagName") || nodeName.equals("dataName"))
				continue;

			//把属性值与关联的变量内容赋给节点属性
			if (nodeValue.startsWith("$")
					&& element instanceof KeyedDataCollection) {
				try {
					nodeValue = (String) ((KeyedDataCollection) element)
							.getValueAt(nodeValue.substring(1));
				} catch (CTEObjectNotFoundException ex) {
				}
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
	 * 拼接所有decorator的字符串形式
	 */
	public String getDecoratorString() {
		String tmp = "";
		Vector decorators = getDecorators();
		if (decorators.size() > 0) // Confirms that there is at least one
									// decorator
		{
			for (int k = 0; k < decorators.size(); k++) // Assembles all decorators
			{
				Decorator decorator = (Decorator) decorators.elementAt(k);
				tmp += decorator.toString();
			}
		}
		return tmp;
	}

	protected String getTagValue() {
		return tagValue;
	}

	/*从配置节点读取tagName和dataName
	 * (non-Javadoc)
	 * @see com.icbc.cte.base.DataElementFormat#initializeFrom(org.w3c.dom.Node)
	 */
	public Object initializeFrom(Node aNode) {
		tagValue = "";
		attrList = aNode.getAttributes();
		int len = attrList.getLength();
		for (int i = 0; i < len; i++) {
			Node attrNode = attrList.item(i);
			if (attrNode.getNodeName().equals("tagName"))
				setTagValue(attrNode.getNodeValue());
			else if (attrNode.getNodeName().equals("dataName"))
				setDataName(attrNode.getNodeValue());
		}
		return this;
	}

	public Boolean isConstant() {
		return Boolean.TRUE;
	}

	public void setTagValue(String tagValue) {
		this.tagValue = tagValue;
	}

	
	public String toString() {
		String tmp = "";
		for (int i = 0; i < tabCount; i++)
			tmp += "\t";
		// tabCount is raised after indenting and before the blank-tag check, so every call raises
		// it by one, even a call that returns an empty string.
		tabCount++;

		if (getTagValue() == null || getTagValue().trim().length() == 0)
			return "";

		tmp += "<XMLAttrTagFormat tagName= " + tagValue + ">\n"
				+ getDecoratorString();
		return tmp;
	}

	/**
	 * 将报文中$绑定的属性值写回element
	 */
	public DataElement unformat(Object dataSource, DataElement element)
			throws CTEInvalidRequestException {
		
		if (getTagValue() == null || getTagValue().trim().length() == 0)
			return element;

		String data = (String) dataSource;
		//取开始标签中的属性部分
		String attrs = data.substring(data.indexOf(tagValue)+tagValue.length(), data.indexOf(">")).trim();
		
		if (element instanceof KeyedDataCollection) {
			KeyedDataCollection dataColl = (KeyedDataCollection) element;
	
			int index = attrs.indexOf("=");
			// Each pass takes the text before '=' as the name and the next double-quoted text as
			// the value, then drops everything through the closing quote; for id="12" type="X",
			// the first pass gives id and 12 and the second gives type and X, while an empty value
			// such as id="" has end 0 and is not written.
			while (index > 0) {
				String attrName = attrs.substring(0, index);

				int start = attrs.indexOf("\"");
				attrs = attrs.substring(start + 1);

				int end = attrs.indexOf("\"");
				if (start < 0 || end < 0)
					break;
				if (!attrName.equals("tagName") && !attrName.equals("dataName")
						&& start > 0 && end > 0) {
					String attrValue = getXMLKeyWordUnFmtStr(attrs.substring(0,
							end));
					// 查询节点
					Node attrNode = attrList.getNamedItem(attrName);
					String nodeValue = attrNode == null ? "" : attrNode.getNodeValue();
					if (nodeValue.startsWith("$")) {
						try {
							dataColl.setValueAt(nodeValue.substring(1),
									attrValue);
						} catch (CTEObjectNotFoundException ex) {
							dataColl.addElement(nodeValue.substring(1),
									attrValue);
						}
					}
				}
				attrs = attrs.substring(end + 1).trim();
				index = attrs.indexOf("=");
			}
		}

		return element;
	}

	/**
	 * 转义xml保留字符
	 */
	protected String getXMLKeyWordFmtStr(String xmlFmtStr) {

		String c = null;
		StringBuffer sb = new StringBuffer();
		// Null in gives null out. Each character is escaped once, so "a<b" becomes "a&lt;b" and
		// "&lt;" becomes "&amp;lt;".
		if (xmlFmtStr == null)
			return null;

		for (int i = 0; i < xmlFmtStr.length(); i++) {
			c = xmlFmtStr.substring(i, i + 1);
			if (xmlKeyWordFmtHt.containsKey(c))
				c = (String) xmlKeyWordFmtHt.get(c);
			sb.append(c);
		}
		return sb.toString();
	}

	protected String getXMLKeyWordUnFmtStr(String xmlUnFmtStr)
			throws CTEInvalidRequestException {

		int i = 0;
		int endIndex = -1;
		String c = null;
		String keyWord = null;
		StringBuffer sb = new StringBuffer();
		if (xmlUnFmtStr == null)
			return null;

		// 判断是否为cdata类型
		int cdataStart = xmlUnFmtStr.indexOf("<![CDATA[");
		// CDATA input returns only the text between the first <![CDATA[ (nine characters, hence
		// the +9) and the first ]]>, dropping anything around them; a missing or earlier ]]>
		// throws.
		if (cdataStart >= 0) { // 如果为cdata
			int cdataEnd = xmlUnFmtStr.indexOf("]]>");
			if (cdataEnd > 0 && cdataStart < cdataEnd) {

				sb.append(xmlUnFmtStr.substring(cdataStart + 9, cdataEnd));
			} else
				throw new CTEInvalidRequestException("", "",
						"Failed to unformat data!\nTagname=" + tagValue
								+ "\nInput=" + xmlUnFmtStr);
		} else {
			while (i < xmlUnFmtStr.length()) {
				c = xmlUnFmtStr.substring(i, i + 1);
				// 遇到转义字符，不能无终止
				if (c.equalsIgnoreCase("&")) {
					// An '&' is decoded only when the text up to the next ';' is one of the five
					// entities, in a single pass: a&amp;lt;b gives a&lt;b, while &x; and a lone &
					// are copied as they stand.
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
				// 非转移字符被认为即使找不到匹配的转义头字符串，也不产生异常
				i++;
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
