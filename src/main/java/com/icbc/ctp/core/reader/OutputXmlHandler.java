/*
 * Builds an OutputDefinition from the attributes of a single output element and hands it back to
 * the handler that opened it. The parent calls setParser from its own startElement, which reads
 * the attributes at once and makes this object the reader's content handler. Nested start tags are
 * ignored, and the matching end tag triggers childFinishedParsing on the parent, which then
 * fetches the result through getOutputDefinition.
 */
package com.icbc.ctp.core.reader;

import com.icbc.ctp.core.model.OutputDefinition;
import com.icbc.ctp.event.util.SaxAttributeHelper;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class OutputXmlHandler extends DefaultHandler implements DefinitionVisitor {
	public static final String OUTPUT_TAG_NAME = "output";
	public static final String NAME_ATTR = "name";
	public static final String TARGET_ATTR = "target";
	public static final String TYPE_ATTR = "type";
	public static final String IS_ARRAY_ATTR = "isArray";
	
	/**
	 * Null until setParser runs; the parent reads it only after the end tag has been reported.
	 */
	private OutputDefinition outputDef = null;
	
	private DefinitionVisitor parentParser;
	
	private Attributes attributes;
	
	private String endEleName;
	
	public OutputDefinition getOutputDefinition(){
		return outputDef;
	}
	
	@Override
	public void childFinishedParsing(DefinitionVisitor child,String elName) {
	}

	@Override
	public void setParser(XMLReader reader, DefinitionVisitor parent,String elName,Attributes attribs) {
		parentParser = parent;
		attributes = attribs;
		endEleName = elName;
		// Attributes are read here, still inside the parent's startElement, because a SAX parser
		// may reuse the Attributes object once that call returns.
		createOutputDefinition();
		reader.setContentHandler(this);
	}

	private void createOutputDefinition(){
		outputDef = new OutputDefinition();
		
		String name = SaxAttributeHelper.getAttributeValue(attributes,NAME_ATTR);
		outputDef.setName(name);
		
		String target = SaxAttributeHelper.getAttributeValue(attributes,TARGET_ATTR);
		outputDef.setTarget(target);
		
		String type = SaxAttributeHelper.getAttributeValue(attributes,TYPE_ATTR);
		outputDef.setType(type);
		
		String isArray = SaxAttributeHelper.getAttributeValue(attributes, IS_ARRAY_ATTR);		
		// Case-insensitive match on "true": "TRUE" gives true, while null, "1" or "yes" give
		// false.
		outputDef.setArray("true".equalsIgnoreCase(isArray)?true:false);
		
	}
	
	
	@Override
	public void startElement(String uri, String localName, String qName,
	         Attributes attributes){
	}
	
	@Override
	public void endElement(String uri, String localName, String qName ){
		String elName = localName;		
		if ( elName == null || "".equals(elName) )  {
			elName = qName;
		}
		if(elName.equals(endEleName) && parentParser != null){
			parentParser.childFinishedParsing(this, endEleName);
		}
	}



}
