package com.icbc.ctp.jdbc.reader.xml;

import com.icbc.ctp.jdbc.reader.BatchDefinition;
import com.icbc.ctp.jdbc.reader.procedure.ProcedureDefinition;
import com.icbc.ctp.jdbc.reader.xml.procedure.XMLProcedure;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Root SAX handler for the SQL access configuration. It does not read batch or procedure contents
 * itself. Each such element gets a fresh child handler, which takes over the reader until its
 * closing tag and then reports back here.
 */
public class XmlSQLAcessParser extends DefaultHandler implements TSParser {
	private XMLReader theReader;

	private TSParser parentParser;

	private Attributes myAttribs;

	private String endElement;

	/**
	 * Get Char data between tags.
	 */
	private StringBuffer cdata = new StringBuffer();

	/**
	 * Collection containing all the batchs configured in the given XML document.
	 */
	private HashMap<String, BatchDefinition> batchs = new HashMap<String, BatchDefinition>();

	/**
	 * Collection containing all the procedures configured in the given XML document.
	 */
	private HashMap<String, ProcedureDefinition> procedures = new HashMap<String, ProcedureDefinition>();

	/**
	 * Constructor of this Class.
	 */
	public XmlSQLAcessParser() {
	}

	/**
	 * Accessor method of the <tt>procedures</tt> attribute.
	 * 
	 * @return Returns the procedures.
	 */
	public HashMap<String, ProcedureDefinition> getProcedures() {
		return procedures;
	}

	/**
	 * Mutator method of the <tt>procedures</tt> attribute.
	 * 
	 * @param procedures
	 *            The procedures to set.
	 */
	public void setProcedures(HashMap<String, ProcedureDefinition> procedures) {
		// Later parsing writes into whatever map is set here, so replacing it during a parse
		// splits the results across maps.
		this.procedures = procedures;
	}

	/**
	 * Accessor method of the <tt>batchs</tt> attribute.
	 * 
	 * @return Returns the batchs.
	 */
	public HashMap<String, BatchDefinition> getBatchs() {
		return batchs;
	}

	/**
	 * Mutator method of the <tt>batchs</tt> attribute.
	 * 
	 * @param batchs
	 *            The batchs to set.
	 */
	public void setBatchs(HashMap<String, BatchDefinition> batchs) {
		this.batchs = batchs;
	}

	public void childFinishedParsing(TSParser child, String el_name)
	{
		// Batches and procedures share one id namespace. A clash with either map flags the
		// newcomer as duplicate. The map then holds the later definition, because put replaces the
		// entry with the same id.
		if (el_name.equals(XMLBatch.EL_NAME)) {
			XMLBatch xb = (XMLBatch) child;
			if (this.batchs.containsKey(xb.getBatch().getId()) || this.procedures.containsKey(xb.getBatch().getId())) {
				xb.getBatch().setIdDuplicate(true);
			}
			this.batchs.put(xb.getBatch().getId(), xb.getBatch());
		} else if (el_name.equals(XMLProcedure.EL_NAME)) {
			XMLProcedure xb = (XMLProcedure) child;
			if (this.procedures.containsKey(xb.getProcedure().getId()) || this.batchs.containsKey(xb.getProcedure().getId())) {
				xb.getProcedure().setIdDuplicate(true);
			}
			this.procedures.put(xb.getProcedure().getId(), xb.getProcedure());

		}

		// Takes the events back from the finished child; without this the child would keep
		// receiving them.
		theReader.setContentHandler(this);
	}

	/**
	 * Receive notification of character data in the current element.
	 */
	public void characters(char[] ch, int start, int length)
	{
		cdata.append(ch, start, length);
	}

	/**
	 * Receive notification of the beginning of an element.
	 * 
	 * @param uri
	 *           The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
	 * @param local_name
	 *           The local name (without prefix), or the empty string if Namespace processing is not being performed.
	 * @param name
	 *           The qualified name (with prefix), or the empty string if qualified names are not available.
	 * @param attributes
	 *           The attributes attached to the element. If there are no attributes, it is an empty Attributes object.
	 */
	public void startElement(String uri, String local_name, String name, Attributes attributes)
	{
		// The qualified name is used only when the local name is null; an empty local name is kept
		// as is.
		String el_name = local_name;

		if (el_name == null)
			el_name = name;

		// Other elements at this level are ignored, and no handler is installed for them.
		if (el_name.equals(XMLBatch.EL_NAME)) {
			XMLBatch beanReader = new XMLBatch();
			beanReader.setParser(theReader, (TSParser) this, el_name, attributes);
		} else if (el_name.equals(XMLProcedure.EL_NAME)) {
			XMLProcedure beanReader = new XMLProcedure();
			beanReader.setParser(theReader, (TSParser) this, el_name, attributes);
		}

	}

	/**
	 * Receive notification of the end of an element.
	 */
	public void endElement(String uri, String local_name, String name)
	{
		String el_name = local_name;

		if (el_name == null)
			el_name = name;

		// Only the closing tag of the element this handler was set up for is reported. When there
		// is no parent, nothing is reported.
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
	public void setParser(XMLReader reader, TSParser parent, String el_name, Attributes attribs)
	{
		theReader = reader;
		parentParser = parent;
		endElement = el_name;
		myAttribs = attribs;

		// create runs before this handler is installed, so its state is ready before the first
		// event arrives.
		create();
		reader.setContentHandler(this);

	}

	private void create()
	{

	}

	/******************************* /Interface TSParser *********************************************/

}
