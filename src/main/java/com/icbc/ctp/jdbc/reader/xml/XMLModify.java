/*
 * Builds a SQLDefinition of type "modify" from one modify element, taking the SQL text and input
 * list from its sql and inputList attributes. While it is active, input, resultContext,
 * resultObject and resultList children each get a new handler that takes over the shared reader
 * until its own end tag. childFinishedParsing then adds what the child built to the definition and
 * reclaims the reader. At the modify end tag the definition goes to the parent, which reads it
 * through getSQL.
 */
package com.icbc.ctp.jdbc.reader.xml;

import com.icbc.ctp.jdbc.reader.SQLDefinition;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLModify extends DefaultHandler implements TSParser{
	
	private XMLReader theReader; // 对解析器的引用

	private TSParser parentParser;

	/** my attributes if any */
	private Attributes myAttribs;

	/** element to end on */
	private String endElement;

	/** if I have text content, store it here */
	private StringBuffer cdata = new StringBuffer();

	/** expected element name */
	public static final Object EL_NAME = "modify";

	public static final String ATTR_SQL = "sql";
	
	public static final String ATTR_INPUT_LIST = "inputList";

	private SQLDefinition sql;

	/**
	 * Names compare as strings because String.equals accepts the Object constants. Each cast
	 * matches the handler type that startElement creates for that name.
	 */
	public void childFinishedParsing(TSParser child, String el_name) {

		if (el_name.equals(XMLInputParam.EL_NAME)) {
			XMLInputParam xb = (XMLInputParam) child;
			sql.getInputs().add(xb.getInput());
		} else if (el_name.equals(XMLResultContext.EL_NAME)) {
			XMLResultContext xb = (XMLResultContext) child;
			sql.getResults().add(xb.getResultContext());
		}
		// Reclaims the reader so later children and this element's end tag come back here.
		theReader.setContentHandler(this);
	}

	public void characters(char ch[], int start, int length) {
		cdata.append(ch, start, length);
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// A null local name falls back to the qualified name. Unlisted child elements get no
		// handler, and their events stay here.
		String elName = localName; 

		if (elName == null) {
			elName = qName;
		}

		if (elName.equals(XMLInputParam.EL_NAME)) {
			XMLInputParam beanReader = new XMLInputParam();
			beanReader.setParser(theReader, this, elName, attributes);
		} else if (elName.equals(XMLResultContext.EL_NAME)) {
			XMLResultContext beanReader = new XMLResultContext();
			beanReader.setParser(theReader, this, elName, attributes);
		} else if (elName.equals(XMLResultObject.EL_NAME)) {
			XMLResultObject beanReader = new XMLResultObject();
			beanReader.setParser(theReader, this, elName, attributes);
		} else if (elName.equals(XMLResultList.EL_NAME)) {
			XMLResultList beanReader = new XMLResultList();
			beanReader.setParser(theReader, this, elName, attributes);
		}
	}
	
	public void endElement(String uri, String localName, String qName) {

		String elName = localName; 

		if (elName == null) {
			elName = qName;
		}

		// Reports only when the end tag's name equals the name passed to setParser.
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
		sql = new SQLDefinition();
		sql.setSqlValue(myAttribs.getValue(ATTR_SQL));
		// EL_NAME is declared as Object, hence the cast; the type recorded is "modify".
		sql.setType((String)EL_NAME); 
		sql.setInputList(myAttribs.getValue(ATTR_INPUT_LIST)); 
	}

	public SQLDefinition getSQL() {
		return sql;
	}
	
}
