package com.icbc.ctp.jdbc.reader.xml.procedure;

import com.icbc.ctp.jdbc.reader.xml.TSParser;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Get one error property under an error message table.
 */
public class XMLErrorProperty extends DefaultHandler implements TSParser {
	private XMLReader theReader;

	private TSParser parentParser;

	private Attributes myAttribs;

	private String endElement;

	/**
	 * Get Char data between tags.
	 */
	private StringBuffer cdata = new StringBuffer();

	/** Tag of this xml-element */
	public static final Object EL_NAME = "property";

	/** returnValue */
	private String returnValue;

	/** errorCode */
	private String errorCode;

	/**
	 * the flag which use to specify whether the error message should I18N in action.
	 */
	private String i18nFlag;

	/**
	 * @return Returns the returnValue.
	 */
	public String getReturnValue() {
		return returnValue;
	}

	/**
	 * @return Returns the errorCode.
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * @return i18nFlag.
	 */
	public String getI18nFlag() {
		return i18nFlag;
	}

	/**
	 * Never called, because this handler installs no child handlers and nested elements are
	 * ignored.
	 */
	public void childFinishedParsing(TSParser child, String el_name){
	}
	
	/**
	 * Set reader variabel ein, Parser variable ein, der aktuelle Enteintragname und dann Parser als content-handler fuer Parser ein
	 * 
	 * @param reader
	 * @param parent
	 * @param el_name
	 * @param attribs
	 */
	public void setParser(XMLReader reader, TSParser parent, String el_name, Attributes attribs) {
		theReader = reader;
		parentParser = parent;
		endElement = el_name;
		myAttribs = attribs;

		create();
		reader.setContentHandler(this);
	}
	/**
	 * Reads all values while still inside the startElement callback, since SAX may reuse the
	 * Attributes object afterwards. Any absent attribute yields null.
	 */
	private void create() {
		this.returnValue = myAttribs.getValue("returnValue");
		this.errorCode = myAttribs.getValue("errorCode");
		this.i18nFlag = myAttribs.getValue("i18nFlag");
	}
	
	/**
	 * On its own closing tag it hands itself to the parent, which copies the three values and
	 * resets the content handler.
	 */
	public void endElement(String uri, String local_name, String name) {
		String el_name = local_name;

		if (el_name == null)
			el_name = name;

		if (el_name.equals(endElement)) {
			if (parentParser != null) {
				parentParser.childFinishedParsing(this, endElement);
			}
		}
	}
}
