/*
 * Holds one text or CDATA value of a format definition and moves data both ways: format evaluates
 * a "${...}" value against a context and escapes it for XML, while unformat takes incoming text,
 * strips a CDATA wrapper, unescapes it and stores it under the same expression. Values without
 * "${" and "}" are written as literal text and ignored by unformat.
 */
package com.icbc.ctp.newfmt.definition;

import java.util.Map;

@SuppressWarnings("unchecked")
public class TextNode extends Node {

	private boolean isCDATA = false;

	public TextNode() {
		super();
		super.setNodeType(NodeType.TEXT);
	}

	@Override
	public Node cloneObject() {
		TextNode n = new TextNode();
		n.setNodeValue(this.getNodeValue());
		n.setNodeType(this.getNodeType());
		n.setCDATA(this.isCDATA());
		n.setParent(this.getParent());
		return n;
	}

	/**
	 * 由XML反格式化出对象。
	 * 
	 * @param data
	 *            反格式化时的对象环境。
	 * @param xml
	 *            要反格式化的XML。
	 */
	@Override
	public void unformat(Object data, String xml) {
		String exp = getNodeValue().trim();
		String xmlTmp = xml;

		// 如果值是表达式，先取出值//
		if (exp.contains("${") && exp.contains("}")) {

			// Assumes the trimmed value is exactly "${expr}", so "${name}" yields "name".
			exp = exp.substring(2, exp.length() - 1);

			// 判断是否是CDATA，如果是，要取出真正的值
			if (isCDATA()) {
				xmlTmp = xmlTmp.trim();
				if (xmlTmp.contains("<![CDATA[")
						&& xmlTmp.contains("]]>")) {
					// Keeps the text between the first "<![CDATA[" and the last "]]>", so
					// "<![CDATA[a<b]]>" gives "a<b".
					xmlTmp = xmlTmp.substring(xmlTmp
							.indexOf("<![CDATA[")
							+ "<![CDATA[".length(),
							xmlTmp.lastIndexOf("]]>"));
				}
			}

			// 还原转义字符, except in a CDATA section, whose content format wrote unescaped.
			if (!(isCDATA() && xml.contains("<![CDATA[") && xml.contains("]]>"))) {
				for (Map.Entry<Character, String> en : converts.entrySet()) {
					xmlTmp = xmlTmp.replaceAll(en.getValue(), String.valueOf(en
							.getKey()));
				}
			}

			// Surrounding whitespace is trimmed before storing, so " x " is stored as "x".
			setValue(data, exp, xmlTmp.trim());

		}

	}

	/**
	 * 格式化
	 * 
	 * @param context
	 *            数据环境对象。
	 * @return
	 */
	@Override
	public String format(Object context) {
		String xml = getNodeValue().trim();
		if (xml.contains("${")
				&& xml.contains("}")) {

			xml = xml.substring(2, xml.length() - 1);
			Object oxml = getValue(context, xml);
			// A null context value is written as an empty string.
			xml = (oxml == null) ? "" : oxml.toString();
			if (xml == null) {
				return "";
			}

			// 转义特殊字符
			if (!isCDATA()) {
				for (Map.Entry<Character, String> en : converts.entrySet()) {
					if (xml.contains(String.valueOf(en.getKey()))) {
						xml = xml.replaceAll(String.valueOf(en.getKey()), en
								.getValue());
					}
				}
			}

		}

		// The wrapper is also added to literal values, which never pass through the escaping step.
		if (isCDATA()) {
			xml = "<![CDATA[" + xml + "]]>";
		}

		return xml;
	}

	public boolean isCDATA() {
		return isCDATA;
	}

	public void setCDATA(boolean isCDATA) {
		this.isCDATA = isCDATA;
	}

}
