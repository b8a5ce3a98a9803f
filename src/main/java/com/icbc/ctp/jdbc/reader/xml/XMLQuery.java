/*
 * Builds a SQLDefinition of type "query" from one query element, with the SQL text taken from its
 * sql attribute. Input, resultContext, resultObject and resultList children each get a new handler
 * that takes over the shared reader. When a child closes, childFinishedParsing adds its InputParam
 * to the inputs, or its result to the results, in document order, and takes the reader back. At
 * the query end tag the definition goes to the parent through getSQL.
 */
package com.icbc.ctp.jdbc.reader.xml;

import com.icbc.ctp.jdbc.reader.SQLDefinition;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLQuery extends DefaultHandler implements TSParser {

	private XMLReader theReader;
	private TSParser parentParser;

	private Attributes myAttribs;

	private String endElement;

	private StringBuffer cdata = new StringBuffer();

	public static final Object EL_NAME = "query";

	public static final String ATTR_SQL = "sql";

	private SQLDefinition sql;

	/**
	 * Names compare as strings because String.equals accepts the Object constants. Each cast
	 * matches the handler startElement created for that name, so the two if-chains must stay in
	 * step.
	 */
	public void childFinishedParsing(TSParser child, String el_name) {

		if (el_name.equals(XMLInputParam.EL_NAME)) {
			XMLInputParam xb = (XMLInputParam) child;
			sql.getInputs().add(xb.getInput());
		} else if (el_name.equals(XMLResultContext.EL_NAME)) {
			XMLResultContext xb = (XMLResultContext) child;
			sql.getResults().add(xb.getResultContext());
		} else if (el_name.equals(XMLResultObject.EL_NAME)) {
			XMLResultObject xb = (XMLResultObject) child;
			sql.getResults().add(xb.getResultObject());
		} else if (el_name.equals(XMLResultList.EL_NAME)) {
			XMLResultList xb = (XMLResultList) child;
			sql.getResults().add(xb.getResultList());
		}
		// Reclaims the reader from the finished child so this query's remaining children and its
		// end tag reach this handler.
		theReader.setContentHandler(this);
	}

	public void characters(char ch[], int start, int length) {
		cdata.append(ch, start, length);
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// A null local name falls back to the qualified name; unlisted child names are ignored.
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
		// EL_NAME is declared as Object, hence the cast. The type recorded is "query", and unlike
		// XMLModify no inputList attribute is read.
		sql.setType((String)EL_NAME); 
	}

	public SQLDefinition getSQL() {
		return sql;
	}

}
