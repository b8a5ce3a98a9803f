/*
 * Builds a ResultContext from one resultContext element, which supplies no attributes of its own.
 * Each property child is parsed by a new XMLProperty that takes over the shared reader. When that
 * child closes, childFinishedParsing appends its ResultProperty in document order and reclaims the
 * reader. At the resultContext end tag the finished context is reported to the parent.
 */
package com.icbc.ctp.jdbc.reader.xml;

import com.icbc.ctp.jdbc.reader.ResultContext;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLResultContext extends DefaultHandler implements TSParser{
	

	private XMLReader theReader; // 对解析器的引用

	private TSParser parentParser;

	/** my attributes if any */
	private Attributes myAttribs;

	/** element to end on */
	private String endElement;

	/** if I have text content, store it here */
	private StringBuffer cdata = new StringBuffer();

	/** expected element name */
	public static final Object EL_NAME = "resultContext";

	/** 当前结果上下文 */
	private ResultContext resultContext;

	public ResultContext getResultContext() {
		return resultContext;
	}

	public void setResultContext(ResultContext resultContext) {
		this.resultContext = resultContext;
	}

	/**
	 * Any other child name only restores this handler as the content handler.
	 */
	public void childFinishedParsing(TSParser child, String el_name) {

		if (el_name.equals(XMLProperty.EL_NAME)) {
			XMLProperty xb = (XMLProperty) child;
			resultContext.getResultPropertys().add(xb.getResultProperty());
		}


		theReader.setContentHandler(this);
	}

	public void characters(char ch[], int start, int length) {
		cdata.append(ch, start, length);
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		String elName = localName; 

		if (elName == null) {
			elName = qName;
		}

		// Only property children get a handler; other nested elements are passed over while this
		// handler stays active.
		if (elName.equals(XMLProperty.EL_NAME)) {
			XMLProperty beanReader = new XMLProperty();
			beanReader.setParser(theReader, this, elName, attributes);
		}
	}

	public void endElement(String uri, String localName, String qName) {

		String elName = localName; 

		if (elName == null) {
			elName = qName;
		}

		// Reports only when the end tag's name equals the name given to setParser.
		if (elName.equals(endElement) && parentParser != null) {
			parentParser.childFinishedParsing(this, endElement);
		}
	}

	public void setParser(XMLReader reader, TSParser parent, String el_name,
			Attributes attribs) {
		theReader = reader;
		parentParser = parent;
		endElement = el_name;
		myAttribs = attribs;

		create();

		reader.setContentHandler(this);
	}

	/**
	 * No attribute is read here, so unlike the sibling handlers a null attribs passed to setParser
	 * does not fail.
	 */
	private void create() {
		resultContext = new ResultContext();
	}
	
}
