/*
 * Builds a BatchDefinition from one batch element, taking its id from the element's attribute.
 * setParser makes this the reader's content handler. startElement hands each query or modify child
 * to a new XMLQuery or XMLModify, which takes over the reader. childFinishedParsing appends the
 * child's SQLDefinition to the batch in document order and takes the reader back. On the batch's
 * own end tag, endElement reports to the parent.
 */
package com.icbc.ctp.jdbc.reader.xml;

import com.icbc.ctp.jdbc.reader.BatchDefinition;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLBatch extends DefaultHandler implements TSParser {

	private XMLReader theReader;
	private TSParser parentParser;

	private Attributes myAttribs;

	private String endElement;

	private StringBuffer cdata = new StringBuffer();

	public static final Object EL_NAME = "batch";

	public static String ATTR_ID = "id";

	private BatchDefinition batch;

	public BatchDefinition getBatch() {
		return batch;
	}

	public void setBatch(BatchDefinition batch) {
		this.batch = batch;
	}

	public void characters(char ch[], int start, int length) {
		cdata.append(ch, start, length);
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Falls back to the qualified name only when the parser gives a null local name; other
		// child names are ignored.
		String elName = localName; 

		if (elName == null) {
			elName = qName;
		}

		if (elName.equals(XMLQuery.EL_NAME)) {
			XMLQuery beanReader = new XMLQuery();
			beanReader.setParser(theReader, this, elName, attributes);
		} else if (elName.equals(XMLModify.EL_NAME)) {
			XMLModify beanReader = new XMLModify();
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
		// Attributes are read before control returns to the parser, because SAX may reuse the
		// Attributes object after startElement. attribs must not be null here.
		create();
		reader.setContentHandler(this);
	}

	private void create() {
		batch = new BatchDefinition();
		batch.setId(myAttribs.getValue(ATTR_ID));
	}

	public void childFinishedParsing(TSParser child, String el_name) {

		if (el_name.equals(XMLQuery.EL_NAME)) {
			XMLQuery xb = (XMLQuery) child;
			batch.getSqls().add(xb.getSQL());
		} else if (el_name.equals(XMLModify.EL_NAME)) {
			XMLModify xb = (XMLModify) child;
			batch.getSqls().add(xb.getSQL());	
		}
		// Takes the events back from the finished child; without this the child keeps receiving
		// them and this batch's end tag never reaches endElement here.
		theReader.setContentHandler(this);
	}
}
