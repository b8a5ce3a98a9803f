/*
 * Builds a ResultList from one resultList element, taking an id, a class name and an append flag
 * from its attributes. Property children are parsed by new XMLProperty handlers that take over the
 * shared reader. When each one closes, childFinishedParsing appends its ResultProperty and
 * reclaims the reader. At the resultList end tag the list is reported to the parent through
 * getResultList.
 */
package com.icbc.ctp.jdbc.reader.xml;

import com.icbc.ctp.jdbc.reader.ResultList;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLResultList extends DefaultHandler implements TSParser{
	private XMLReader theReader; // 对解析器的引用

	private TSParser parentParser;

	/** my attributes if any */
	private Attributes myAttribs;

	/** element to end on */
	private String endElement;

	/** if I have text content, store it here */
	private StringBuffer cdata = new StringBuffer();

	/** expected element name */
	public static final Object EL_NAME = "resultList";

	public static final String ATTR_APPEND = "append";

	public static String ATTR_ID = "id";

	public static String ATTR_CLASS = "class";

	private ResultList resultList;

	public ResultList getResultList() {
		return resultList;
	}

	public void setResultList(ResultList resultList) {
		this.resultList = resultList;
	}

	public void childFinishedParsing(TSParser child, String el_name) {

		if (el_name.equals(XMLProperty.EL_NAME)) {
			XMLProperty xb = (XMLProperty) child;
			resultList.getResultPropertys().add(xb.getResultProperty());
		}
		

		
		// Reclaims the reader so later properties and this element's end tag come back here.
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

		// Only property children get a handler; any other nested element is ignored.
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

		// Matches by name only against the element name given to setParser.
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
		resultList = new ResultList();
		resultList.setId(myAttribs.getValue(ATTR_ID));
		resultList.setClassName(myAttribs.getValue(ATTR_CLASS));
		String append = myAttribs.getValue(ATTR_APPEND);
		// Only the exact text "true" calls setAppend(true). "TRUE", "yes" or a missing attribute
		// skip the call and leave ResultList's own default.
		if(append != null && append.equals("true")){
			resultList.setAppend(true);
		}		
	}
}
