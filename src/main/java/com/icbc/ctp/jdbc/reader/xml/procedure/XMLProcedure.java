package com.icbc.ctp.jdbc.reader.xml.procedure;

import com.icbc.ctp.jdbc.reader.procedure.ProcedureDefinition;
import com.icbc.ctp.jdbc.reader.xml.TSParser;
import com.icbc.ctp.jdbc.reader.xml.XMLInputParam;
import com.icbc.ctp.jdbc.reader.xml.XMLResultContext;
import com.icbc.ctp.jdbc.reader.xml.XMLResultList;
import com.icbc.ctp.jdbc.reader.xml.XMLResultObject;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler for one procedure element. Its attributes fill a new ProcedureDefinition. Nested input,
 * result and errorMsgTable elements are each read by their own child handler and merged in when
 * that handler finishes.
 */
public class XMLProcedure extends DefaultHandler implements TSParser {
	private XMLReader theReader;

	private TSParser parentParser;

	private Attributes myAttribs;

	private String endElement;

	/**
	 * Get Char data between tags.
	 */
	private StringBuffer cdata = new StringBuffer();

	/** xml tag. */
	public static final Object EL_NAME = "procedure";

	/** xml attribute IDs */
	public static final String ATTR_ID = "id";
	/**
	 * These strings must match the attribute names in the configuration XML exactly.
	 */
	public static final String ATTR_PROCEDURE_NAME = "procedureName";
	public static final String ATTR_DBRESOURCE_NAME = "dbResource";
	public static final String ATTR_INPUT_LIST = "inputList";
	public static final String ATTR_TRXTYP = "trxType";
	public static final String ATTR_SUCCCODE = "succCode";
	public static final String ATTR_TRIM = "isTrim";

	/**
	 * attribute for writing the result list to a file
	 */
	private static final String ATTR_LIST_SAVE_TO_FILE = "listSaveToFile";

	/**
	 * attribute for the mode of returning results
	 */
	private static final String ATTR_RETURUN_MODE = "retMode";

	/** attribute marking a Teradata procedure */
	private static final String ATTR_TD_PROCEDURE = "tdProc";

	/**
	 * Null until setParser runs; each procedure element gets its own definition.
	 */
	private ProcedureDefinition procedure;

	/**
	 * get result procedure configuration
	 * 
	 * @return the procedure definition
	 */
	public ProcedureDefinition getProcedure() {
		return procedure;
	}

	public void childFinishedParsing(TSParser child, String el_name) {
		// el_name is the name this handler passed to the child. It tells which child type
		// finished, which is what makes each cast below hold.
		if (el_name.equals(XMLInputParam.EL_NAME)) {
			XMLInputParam xb = (XMLInputParam) child;
			procedure.getInputs().add(xb.getInput());
		} else if (el_name.equals(XMLResultContext.EL_NAME)) {
			XMLResultContext xb = (XMLResultContext) child;
			// resultContext, resultObject and resultList all go into the same results collection.
			procedure.getResults().add(xb.getResultContext());

		} else if (el_name.equals(XMLResultObject.EL_NAME)) {
			XMLResultObject xb = (XMLResultObject) child;
			procedure.getResults().add(xb.getResultObject());
		} else if (el_name.equals(XMLResultList.EL_NAME)) {
			XMLResultList xb = (XMLResultList) child;
			procedure.getResults().add(xb.getResultList());
		} else if (el_name.equals(XMLErrorMsgTable.EL_NAME)) {
			XMLErrorMsgTable xb = (XMLErrorMsgTable) child;
			// Each errorMsgTable element calls these setters again with its own handler's maps.
			// errorMsgField is null when the table lacks that attribute.
			procedure.setErrorMsgTable(xb.getErrorMsgTable());
			procedure.setErrorMsgField(xb.getErrorMsgField());

			procedure.setErrorI18nFlagTable(xb.getErrorI18nFlagTable());
		}

		// Takes the events back from the finished child; otherwise later siblings would reach the
		// wrong handler.
		theReader.setContentHandler(this);
	}

	/**
	 * Receive notification of character data in the current element.
	 */
	public void characters(char[] ch, int start, int length) {
		cdata.append(ch, start, length);
	}

	/**
	 * Receive notification of the beginning of an element.
	 * 
	 * @param uri
	 *            The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
	 * @param local_name
	 *            The local name (without prefix), or the empty string if Namespace processing is not being performed.
	 * @param name
	 *            The qualified name (with prefix), or the empty string if qualified names are not available.
	 * @param attributes
	 *            The attributes attached to the element. If there are no attributes, it is an empty Attributes object.
	 */
	public void startElement(String uri, String local_name, String name, Attributes attributes) {
		String el_name = local_name;

		if (el_name == null)
			el_name = name;

		// Unlisted elements get no handler and are skipped at this level.
		if (el_name.equals(XMLInputParam.EL_NAME)) {
			XMLInputParam beanReader = new XMLInputParam();
			beanReader.setParser(theReader, (TSParser) this, el_name, attributes);
		} else if (el_name.equals(XMLResultContext.EL_NAME)) {
			XMLResultContext beanReader = new XMLResultContext();
			beanReader.setParser(theReader, (TSParser) this, el_name, attributes);
		} else if (el_name.equals(XMLResultObject.EL_NAME)) {
			XMLResultObject beanReader = new XMLResultObject();
			beanReader.setParser(theReader, (TSParser) this, el_name, attributes);
		} else if (el_name.equals(XMLResultList.EL_NAME)) {
			XMLResultList beanReader = new XMLResultList();
			beanReader.setParser(theReader, (TSParser) this, el_name, attributes);
		} else if (el_name.equals(XMLErrorMsgTable.EL_NAME)) {
			XMLErrorMsgTable beanReader = new XMLErrorMsgTable();
			beanReader.setParser(theReader, (TSParser) this, el_name, attributes);
		}
	}

	/**
	 * Receive notification of the end of an element.
	 */
	public void endElement(String uri, String local_name, String name) {
		String el_name = local_name;

		if (el_name == null)
			el_name = name;

		// Reports the finished definition to the parent only on this element's own closing tag.
		if (el_name.equals(endElement)) {
			if (parentParser != null) {
				parentParser.childFinishedParsing(this, endElement);
			}
		}

	}

	/** *********************************** Interface TSParser ************************************ */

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
	 * get necessary parameters from attributes in configuration
	 */
	private void create() {
		// Must run while the Attributes passed to startElement are still valid. Absent attributes
		// reach the setters as null.
		this.procedure = new ProcedureDefinition();

		this.procedure.setId(myAttribs.getValue(ATTR_ID));
		this.procedure.setProcedureName(myAttribs.getValue(ATTR_PROCEDURE_NAME));
		this.procedure.setListSaveToFile(myAttribs.getValue(ATTR_LIST_SAVE_TO_FILE));
		this.procedure.setInputList(myAttribs.getValue(ATTR_INPUT_LIST));
		this.procedure.setTrxTyp(myAttribs.getValue(ATTR_TRXTYP));
		this.procedure.setCommitTable(myAttribs.getValue(ATTR_SUCCCODE));
		this.procedure.setDbResourceName(myAttribs.getValue(ATTR_DBRESOURCE_NAME));
		this.procedure.setTrim(myAttribs.getValue(ATTR_TRIM));
		this.procedure.setRetMode(myAttribs.getValue(ATTR_RETURUN_MODE));
		this.procedure.setTDProcedure(myAttribs.getValue(ATTR_TD_PROCEDURE));

	}

	/******************************* /Interface TSParser *********************************************/

}
