/*
 * Wraps a field element in a DataElement built from its id and value attributes when a parent
 * calls setParser at the element's start. The handler stays installed until the matching end tag
 * and ignores nested start tags. It then hands itself to the parent, which reads
 * getDataElementDef; IcollXmlHandler is one such parent.
 */
package com.icbc.ctp.core.reader;

import com.icbc.cte.base.DataElement;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @desc FieldXmlHandler.java. 属性解析
 *
 */

public class FieldXmlHandler extends DefaultHandler implements DefinitionVisitor {

	// 字段
	private DataElement fieldDef = null;

	private XMLReader theReader;
	private DefinitionVisitor parentParser;
	private Attributes attributes;
	private String endEleName;
	public static final String FIELD_TAG_NAME = "field";
	public static final String VALUE_ATTR = "value";
	public static final String ID_ATTR = "id";

	public DataElement getDataElementDef() {
		return fieldDef;
	}

	public void childFinishedParsing(DefinitionVisitor child, String elementName) {
		// change back to parent as reader's current handler
		theReader.setContentHandler(this);
	}

	public void setParser(XMLReader reader, DefinitionVisitor parent,
			String elName, Attributes attribs) {
		this.theReader = reader;
		this.parentParser = parent;
		this.attributes = attribs;
		this.endEleName = elName;

		//获取数据
        createDataFieldDefinition();

        //设置当前的reader
		reader.setContentHandler(this);
	}

	private void createDataFieldDefinition() {
		//获取属性值
		fieldDef = new DataElement(attributes.getValue(ID_ATTR), attributes
				.getValue(VALUE_ATTR));
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// 此处为空不用执行任何逻辑
	}

	public void endElement(String uri, String localName, String qName) {
		String elName = localName; // element name
		if (elName == null || "".equals(elName))
			elName = qName; // namespaceAware = false

		// For an empty element such as <field id="a" value="1"/> the start and end events come
		// back to back, so the parent gets the element on the very next event.
		if (elName.equals(endEleName) && parentParser != null) {
			// 注意给父亲解析器发的信号中要带自己的反射信息，以标识来自哪一个儿子
			parentParser.childFinishedParsing(this, endEleName);
		}
	}
}
