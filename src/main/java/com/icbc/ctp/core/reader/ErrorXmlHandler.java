/*
 * Turns an error element into an ErrorDefinition holding its condition, next and errorCode
 * attributes. These are read through SaxAttributeHelper when setParser is called at the element's
 * start. The handler then takes over the reader and ignores nested start tags. On its own end tag
 * it passes itself to the parent, which reads getErrorDefinition.
 */
package com.icbc.ctp.core.reader;

import com.icbc.ctp.core.model.ErrorDefinition;
import com.icbc.ctp.event.util.SaxAttributeHelper;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @desc ErrorXmlHandler.java. 异常
 *
 */

public class ErrorXmlHandler extends DefaultHandler implements DefinitionVisitor {

	private DefinitionVisitor parentParser;
	private Attributes attributes;
	private ErrorDefinition errorDef = null;
	private String endEleName;
	
	public static final String ERROR_TAG_NAME = "error";
	public static final String CONDITION_ATTR = "condition";
	public static final String NEXT_ATTR = "next";
	public static final String ERROR_CODE_ATTR = "errorCode";

	/**
	 * @return the errorDef
	 */
	public ErrorDefinition getErrorDefinition() {
		return errorDef;
	}

	public void childFinishedParsing(DefinitionVisitor child, String el_name) {
		// 无子节点
	}

	public void setParser(XMLReader reader, DefinitionVisitor parent,
			String elName, Attributes attribs) {
		this.parentParser = parent;
		this.attributes = attribs;
		// Kept so that only an end tag with the same name as the start tag ends this element;
		// nested end tags with other names pass through unnoticed.
		this.endEleName = elName;

		//获取数据
        createstateDefinition();

        //设置当前的reader
		reader.setContentHandler(this);
	}

	private void createstateDefinition() {
		//获取属性
        errorDef = new ErrorDefinition();
		String condition = SaxAttributeHelper.getAttributeValue(attributes, CONDITION_ATTR);
		errorDef.setCondition(condition);
		String next = SaxAttributeHelper.getAttributeValue(attributes, NEXT_ATTR);
		errorDef.setNext(next);
		String errorCode = SaxAttributeHelper.getAttributeValue(attributes, ERROR_CODE_ATTR);
		errorDef.setErrorCode(errorCode);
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
			// This handler never gives the reader back itself. Control returns to the parent only
			// through its childFinishedParsing resetting the content handler, as
			// CTEOperationXmlHandler and CancelOperationXmlHandler do.
			parentParser.childFinishedParsing(this, endEleName);
		}
	}
}
