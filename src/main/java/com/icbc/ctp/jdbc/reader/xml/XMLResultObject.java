/*
 * Builds a ResultObject from one resultObject element, taking its id, class name and type from
 * attributes. Property children are parsed by new XMLProperty handlers that take over the shared
 * reader. When each one closes, childFinishedParsing appends its ResultProperty in document order
 * and reclaims the reader. At the resultObject end tag the object goes to the parent through
 * getResultObject.
 */
package com.icbc.ctp.jdbc.reader.xml;

import com.icbc.ctp.jdbc.reader.ResultObject;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLResultObject extends DefaultHandler implements TSParser {

	private XMLReader theReader; // 对解析器的引用

	private TSParser parentParser;

	/** my attributes if any */
	private Attributes myAttribs;

	/** element to end on */
	private String endElement;

	/** if I have text content, store it here */
	private StringBuffer cdata = new StringBuffer();

	/** expected element name */
	public static final Object EL_NAME = "resultObject";

	public static String ATTR_ID = "id";

	public static String ATTR_CLASS = "class";

	private static String ATTR_TYPE = "type";

	private ResultObject resultObject;

	public ResultObject getResultObject() {
		return resultObject;
	}

	public void setResultObject(ResultObject resultObject) {
		this.resultObject = resultObject;
	}

	public void childFinishedParsing(TSParser child, String el_name) {

		if (el_name.equals(XMLProperty.EL_NAME)) {
			XMLProperty xb = (XMLProperty) child;
			resultObject.getResultPropertys().add(xb.getResultProperty());
		}
		// Takes events back from the finished property so later siblings and this element's end
		// tag come here.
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

		// Only property children get a handler; other nested elements are ignored while this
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

	private void create() {
		resultObject = new ResultObject();
		resultObject.setId(myAttribs.getValue(ATTR_ID));
		resultObject.setClassName(myAttribs.getValue(ATTR_CLASS));
		// An absent attribute gives null from getValue, so that field stays null. attribs itself
		// must not be null.
		resultObject.setType(myAttribs.getValue(ATTR_TYPE));
	}
}
