/*
 * Leaf SAX handler that turns one input element into an InputParam built from its src and type
 * attributes, and reports to its parent on its own end tag. It starts no child handlers.
 */
package com.icbc.ctp.jdbc.reader.xml;

import com.icbc.ctp.jdbc.reader.InputParam;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLInputParam extends DefaultHandler implements TSParser{
	
	private XMLReader theReader; 

	private TSParser parentParser;

	private Attributes myAttribs;

	private String endElement;

	private StringBuffer cdata = new StringBuffer();

	public static final Object EL_NAME = "input";

	public static final String ATTR_SRC = "src";
	
	public static final String ATTR_TYPE = "type";

	private InputParam input;
	
	/**
	 * Empty because this handler never creates child handlers.
	 */
	public void childFinishedParsing(TSParser child, String el_name) {
	}

	public void characters(char ch[], int start, int length) {
		cdata.append(ch, start, length);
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
	
		
		input = new InputParam();
		
		// getValue returns null for an absent attribute, so a missing src or type leaves that
		// field null.
		input.setSrc(myAttribs.getValue(ATTR_SRC));		
		input.setType(myAttribs.getValue(ATTR_TYPE));

	}

	public InputParam getInput() {
		return input;
	}

	public void setInput(InputParam input) {
		this.input = input;
	}
	
	public void endElement(String uri, String localName, String qName) {

		String elName = localName; 

		if (elName == null) {
			elName = qName;
		}

		// The parent, an XMLQuery or XMLModify, then adds getInput() to its SQLDefinition and
		// reinstalls itself as the content handler.
		if (elName.equals(endElement) && parentParser != null) {
			parentParser.childFinishedParsing(this, endElement);
		}
	}
	
}
