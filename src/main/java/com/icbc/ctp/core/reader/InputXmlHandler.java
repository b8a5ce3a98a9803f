/*
 * Reads an input element into an InputDefinition. Attributes are copied when setParser is called,
 * and text inside the element is gathered through characters until the matching end tag. At that
 * end tag the trimmed text becomes the definition's content and the parent is notified under
 * INPUT_TAG_NAME. The parent then reads getInputDefinition and restores its own handler.
 */
package com.icbc.ctp.core.reader;

import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.event.util.SaxAttributeHelper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @desc InputXmlHandler.java. 输入参数解析Handler
 *
 */

public class InputXmlHandler extends DefaultHandler implements DefinitionVisitor {
	
	//输入参数
	private InputDefinition inputDef = null;
	
	private DefinitionVisitor parentParser;
	private Attributes attributes;
	private String endEleName;
    
	public static final String INPUT_TAG_NAME = "input";
	public static final String NAME_ATTR = "name";
	public static final String SRC_ATTR = "src";
	public static final String TYPE_ATTR = "type";
	public static final String MUST_INPUT_ATTR = "mustInput";
	public static final String DEFAULT_VALUE_ATTR = "defaultValue";
	public static final String IS_ARRAY_ATTR = "isArray";
	
	private XMLReader theReader;
	/**
	 * SAX may split one run of text over several characters calls, so chunks are appended here
	 * rather than replacing each other.
	 */
	protected StringBuffer buffer = new StringBuffer();

	/**
	 * @return the inputDef
	 */
	public InputDefinition getInputDefinition() {
		return inputDef;
	}
	
	public void childFinishedParsing(DefinitionVisitor child, String el_name) {
		// 无子节点
	}

	@Override
	public void characters(char[] ch, int begin, int length)
			throws SAXException {
		this.buffer.append(ch, begin, length);
	}

	public void setParser(XMLReader reader, DefinitionVisitor parent, String elName, Attributes attribs) {
		this.setTheReader(reader);
		this.parentParser = parent;
		this.attributes = attribs;
		this.endEleName = elName;
		
		//获取数据
        createInputDefinition();

        //设置当前的reader
		reader.setContentHandler(this);
	}
	
	private void createInputDefinition(){
		//获取属性
        inputDef = new InputDefinition();
		String name = SaxAttributeHelper.getAttributeValue(attributes, NAME_ATTR);
		inputDef.setName(name);
		String src = SaxAttributeHelper.getAttributeValue(attributes, SRC_ATTR);
		inputDef.setSrc(src);
		String type = SaxAttributeHelper.getAttributeValue(attributes, TYPE_ATTR);
		inputDef.setType(type);
		//是否必须输入
		String mustInput = SaxAttributeHelper.getAttributeValue(attributes, MUST_INPUT_ATTR); 
		inputDef.setMustInput(mustInput);
		//默认值
		String defaultValue = SaxAttributeHelper.getAttributeValue(attributes, DEFAULT_VALUE_ATTR);
		inputDef.setDefaultValue(defaultValue);
		String isArrayStr = SaxAttributeHelper.getAttributeValue(attributes, IS_ARRAY_ATTR);
		// Only "true" in any letter case gives true. "TRUE" gives true, while "yes" or a missing
		// attribute gives false, because equalsIgnoreCase(null) is false.
		inputDef.setArray("true".equalsIgnoreCase(isArrayStr));
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Any nested start tag throws away the text gathered so far. For <input>a<x/>b</input>,
		// "a" is discarded at <x/>, "b" is appended, and the content becomes "b".
		this.buffer = new StringBuffer();
	}

	public void endElement(String uri, String localName, String qName) {
		String elName = localName;     // element name
        if(elName == null || "".equals(elName))
        	elName = qName;            // namespaceAware = false
		if(elName.equals(endEleName)){
			// Trimming strips surrounding whitespace, so "  42\n" becomes "42"; an element with no
			// text gives "".
			inputDef.setContent(buffer.toString().trim());//设置输入参数的文本内容
	        if(parentParser != null)
	        	parentParser.childFinishedParsing(this, INPUT_TAG_NAME);
		}
	}

	/**
	 * @param theReader the theReader to set
	 */
	public void setTheReader(XMLReader theReader) {
		this.theReader = theReader;
	}

	/**
	 * @return the theReader
	 */
	public XMLReader getTheReader() {
		return theReader;
	}
}
