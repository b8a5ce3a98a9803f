/*
 * Reads one attribute element into an AttributeDefinition. A parent handler calls setParser at the
 * element's start, which copies the name, type and value attributes at once and makes this object
 * the reader's content handler. Nested start tags are ignored. The matching end tag hands the
 * result back through the parent's childFinishedParsing, which is where the parent takes control
 * back.
 */
package com.icbc.ctp.core.reader;

import com.icbc.ctp.core.model.AttributeDefinition;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AttributeXmlHandler extends DefaultHandler implements DefinitionVisitor {

	private DefinitionVisitor parentParser;
	private AttributeDefinition attrDef;
	private Attributes attributes;
	/**
	 * Tag name passed in by the parent; only an end tag with this exact name finishes the element.
	 */
	private String endEleName;
	public static final String ATTRIBUTE_TAG_NAME = "attribute";
	public static final String NAME_ATTR = "name";
	public static final String TYPE_ATTR = "type";
	public static final String VALUE_ATTR = "value";

	public AttributeDefinition getAttributeDefinition() {
		return attrDef;
	}

	public void childFinishedParsing(DefinitionVisitor child, String el_name) {
		// 无子节点
	}

	public void setParser(XMLReader reader, DefinitionVisitor parent,
			String elName, Attributes attribs) {
		this.parentParser = parent;
		this.attributes = attribs;
		this.endEleName = elName;

		//获取数据
        createAttrDefinition();

        //设置当前的reader
		reader.setContentHandler(this);
	}

	private void createAttrDefinition() {
		attrDef = new AttributeDefinition();
		// Attributes.getValue returns null for a name that is not present, so a missing name, type
		// or value is stored as null.
		String name = attributes.getValue(NAME_ATTR);
		attrDef.setName(name);
		String type = attributes.getValue(TYPE_ATTR);
		attrDef.setType(type);
		String value = attributes.getValue(VALUE_ATTR);
		attrDef.setValue(value);
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// 此处为空不用执行任何逻辑
	}

	public void endElement(String uri, String localName, String qName) {
		String elName = localName; // element name
		if (elName == null || "".equals(elName))
			elName = qName; // namespaceAware = false
		if (elName.equals(endEleName) && parentParser != null) {
			// 注意给父亲解析器发的信号中要带自己的反射信息，以标识来自哪一个儿子
			parentParser.childFinishedParsing(this, ATTRIBUTE_TAG_NAME);
		}
	}
}
