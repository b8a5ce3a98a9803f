/*
 * Appends a closing tag </tagValue> to text and splits text at that tag, working as a decorator on
 * an XML format. initializeFrom takes tagValue from the config node's tagName attribute.
 * addDecoration and format append the closing tag, and extract and removeDecoration cut the input
 * at the tag's first occurrence. A blank or null tagValue makes extract echo the input, and makes
 * addDecoration and toString return an empty string.
 */
package com.icbc.cte.formats.xml;

import com.icbc.cte.base.CTEInvalidRequestException;
import com.icbc.cte.base.Decorator;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XMLAttrEndTagFormat extends Decorator {

	private static Log ofmtLog = LogFactory.getOformatLog();

	/**
	 * Defaults to the empty string, so until initializeFrom finds a tagName, addDecoration,
	 * extract and toString take their blank-tag branches.
	 */
	public String tagValue = "";

	/**
	 * 在data后加上</tagValue>
	 */
	public String addDecoration(String data) {
		if (tagValue == null || tagValue.trim().length() == 0)
			return "";
		StringBuffer buf = new StringBuffer(data);
		buf.append("</");
		buf.append(tagValue);
		buf.append(">");
		return buf.toString();
	}

	// 按</tagValue>拆分：result[0]为之前的部分，result[1]为之后的部分
	public String[] extract(String source) throws CTEInvalidRequestException {
		String[] result = new String[2];

		// 如果根本不转换
		if (tagValue == null || tagValue.trim().length() == 0) {
			result[0] = source;
			result[1] = source;
			return result;
		}

		// The end tag is three characters longer than the tag, so an input this short cannot hold
		// it; such input is returned whole with an empty remainder and is logged, not thrown.
		if (source.length() <= tagValue.length() + 2) {
			result[0] = source;
			result[1] = "";
			ofmtLog.error("->oFormat",
					"XMLAttrEndTagFormat unformat extract data："
							+ source + " failed, current tagValue="
							+ tagValue);
			return result;
		}
		int i;

		String endTag = "</" + tagValue + ">";
		i = source.indexOf(endTag);
		int len = endTag.length();
		if (i == -1) {
			String shortData = source;
			if (source.length() > 15)
				shortData = new StringBuffer(String.valueOf(source.substring(
						0, 15))).append("...").toString();
			ofmtLog.error("->oFormat",
					"XMLAttrEndTagFormat unformat extract data："
							+ source + " failed, current tagValue="
							+ tagValue);
			throw new CTEInvalidRequestException("CTEException.harmless",
					source, new StringBuilder().append(getName()).append(
							", DataElement: ").append(tagValue).append(
							", Decorator: Delimiter (").append(tagValue)
							.append(")").append(", Process: extract").append(
									", String: ").append(shortData).toString());
		}
		// The end tag itself is dropped from both halves: for tagValue x and source <x a="1">v</x>
		// rest, i is 10, so result[0] is <x a="1">v and result[1] is rest.
		result[0] = source.substring(0, i).trim();
		if (i + len < source.length()) {
			result[1] = source.substring(i + len).trim();
		} else {
			result[1] = "";
		}
		return result;
	}

	public String format(String data) {
		return addDecoration(data);
	}

	// 从配置节点读取tagName属性
	public Object initializeFrom(Node aNode) {
		NamedNodeMap attrList = aNode.getAttributes();
		int len = attrList.getLength();
		for (int i = 0; i < len; i++) {
			Node attrNode = attrList.item(i);
			if (attrNode.getNodeName().equals("tagName")) {
				tagValue = attrNode.getNodeValue();
				break;
			}
		}
		return this;
	}

	// 取传入数据中</tagValue>之前的部分
	public String removeDecoration(String extractedData) {
		String source = extractedData;
		String endTag = "</" + tagValue + ">";
		// Unlike extract, this has no blank-tag check and does not trim, and it returns the input
		// unchanged when no end tag is found.
		int i = source.indexOf(endTag);
		if (i == -1)
			return source;
		return source.substring(0, i);

	}

	public String toString() {
		String tmpStr = "";
		// tabCount is lowered before the blank-tag check, so every call lowers it by one, even a
		// call that returns an empty string; the indent below uses the lowered count.
		tabCount--;
		if (tagValue == null || tagValue.trim().length() == 0)
			return "";

		for (int i = 0; i < tabCount; i++)
			tmpStr += "\t";

		tmpStr += "<XMLAttrEndTagFormat tagName= " + tagValue + ">\n"
				+ getDecoratorString();
		return tmpStr;
	}

}
