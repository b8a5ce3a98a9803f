/*
 * Leaf SAX handler that builds a ResultProperty from a property element's name and type
 * attributes. It reports that property to its parent result handler at the element's end tag.
 */
package com.icbc.ctp.jdbc.reader.xml;

import com.icbc.ctp.jdbc.reader.ResultProperty;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLProperty extends DefaultHandler implements TSParser {
	private XMLReader theReader; // 对解析器的引用

	private TSParser parentParser;

	/** my attributes if any */
	private Attributes myAttribs;

	/** element to end on */
	private String endElement;

	/** expected element name */
	public static final Object EL_NAME = "property";

	public static String ATT_PROPERTY_NAME = "name";

	public static String ATT_TYPE = "type";

	private ResultProperty resultProperty;

	public ResultProperty getResultProperty() {
		return resultProperty;
	}

	public void setResultProperty(ResultProperty resultProperty) {
		this.resultProperty = resultProperty;
	}

	public void childFinishedParsing(TSParser child, String el_name) {
	}
	/**
	 * There is no startElement override, so nested elements inside a property fall to
	 * DefaultHandler's no-op; only the matching end tag matters.
	 */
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

		// Reads the attributes while the parent's startElement is still running, since SAX may
		// reuse the Attributes object afterwards.
		create();

		reader.setContentHandler(this);
	}

	private void create() {
		resultProperty = new ResultProperty();
		resultProperty.setName(myAttribs.getValue(ATT_PROPERTY_NAME));
		resultProperty.setType(myAttribs.getValue(ATT_TYPE));
	}
}
