package com.icbc.ctp.jdbc.reader.xml.procedure;

import com.icbc.ctp.jdbc.reader.xml.TSParser;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler for one errorMsgTable element. Each property or param child supplies a returnValue that
 * keys both maps: one maps it to its errorCode, the other to its i18nFlag.
 */
public class XMLErrorMsgTable extends DefaultHandler implements TSParser {
	/*********************************************************************************************************************************************
	 ************************************************* member variable *********************************
	 *********************************************************************************************************************************************/
	/** Reader, which parse xml file. */
	private XMLReader theReader;

	/**
	 * Parser to parse this file. if finish parsing this file, inform this paser to continue parsing child element.
	 */
	private TSParser parentParser;

	/**
	 * Attribut in this xml-element.
	 */
	private Attributes myAttribs;

	/**
	 * end parsing when reach this element.
	 */
	private String endElement;

	/** xml tag. */
	public static final Object EL_NAME = "errorMsgTable";

	/** errorMsg field */
	public static String ATTR_ErrorMsgField = "errorMsgField";

	/** errorMsgTable(HashMap<key=returnValue, value=errorCode>) */
	private Map<String, String> errorMsgTable;

	/** errorField, the propertyName of error message in inputMeta */
	private String errorMsgField;

	/**
	 * errorI18nFlagTable(HashMap<key=returnValue,value=i18nFlag>) the flag in this table is for specify the errorMsg whether should be I18N in action.
	 */
	private Map<String, String> errorI18nFlagTable;

	/*********************************************************************************************************************************************
	 ********************************************* get method***********************************************
	 *********************************************************************************************************************************************/
	public Map<String, String> getErrorMsgTable() {
		// Returns the live map, which children parsed later still fill.
		return this.errorMsgTable;
	}

	public String getErrorMsgField() {
		return this.errorMsgField;
	}

	public Map<String, String> getErrorI18nFlagTable() {
		return errorI18nFlagTable;
	}

	/*********************************************************************************************************************************************
	 ********************************************* other method***********************************************
	 *********************************************************************************************************************************************/
	public void childFinishedParsing(TSParser child, String el_name) {

		// property and param are handled alike; XMLErrorProperty reads both.
		if (el_name.equals(XMLErrorProperty.EL_NAME) || el_name.equals("param")) {
			XMLErrorProperty xb = (XMLErrorProperty) child;
			// A repeated returnValue overwrites the earlier entry in both maps. A child without
			// returnValue is stored under the null key.
			this.errorMsgTable.put((String) xb.getReturnValue(), xb.getErrorCode());
			this.errorI18nFlagTable.put((String) xb.getReturnValue(), xb.getI18nFlag());
		}

		// Restores this handler after the child's closing tag, so the next sibling or this table's
		// own end tag is seen here.
		theReader.setContentHandler(this);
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

	public void startElement(String uri, String local_name, String name, Attributes attributes) {
		String el_name = local_name;

		if (el_name == null)
			el_name = name;
		if (el_name.equals(XMLErrorProperty.EL_NAME) || el_name.equals("param")) {
			XMLErrorProperty beanReader = new XMLErrorProperty();
			beanReader.setParser(theReader, this, el_name, attributes);
		}
	}

	/**
	 * Called from setParser inside startElement, while the SAX Attributes object is still valid;
	 * the parser may reuse it after that callback. Each table starts with empty maps, and
	 * errorMsgField stays null when the attribute is absent.
	 */
	private void create() {
		this.errorMsgTable = new HashMap<String, String>();
		this.errorI18nFlagTable = new HashMap<String, String>();
		if (null != myAttribs.getValue(ATTR_ErrorMsgField)) {
			errorMsgField = myAttribs.getValue(ATTR_ErrorMsgField);
		}

	}

}
