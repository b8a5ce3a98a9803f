/*
 * Reads a variable element's name, desc, type, isArray and defaultValue attributes into a
 * VariableDefinition. setParser builds the definition and makes this handler current; nested
 * elements are ignored, and when the end tag matching the name it was started with arrives, the
 * parent is notified and fetches the result through getVariableDefinition. The parent must take
 * the reader back, since this handler keeps no reference to it.
 */
package com.icbc.ctp.core.reader;

import com.icbc.ctp.core.model.VariableDefinition;
import com.icbc.ctp.event.util.SaxAttributeHelper;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class VariableXmlHandler extends DefaultHandler implements DefinitionVisitor {
	public static final String VARIABLE_TAG_NAME = "variable";
	
	public static final String NAME_ATTR = "name";
	
	public static final String DESC_ATTR = "desc";
	
	public static final String TYPE_ATTR = "type";
	
	public static final String IS_ARRAY_ATTR = "isArray";
	
	public static final String DEFAULT_VALUE_ATTR = "defaultValue";
	
	private DefinitionVisitor parentParser;
	
	private Attributes attributes;
	
	private VariableDefinition variableDef = null;
	
	private String endEleName;
	
	public VariableDefinition getVariableDefinition(){
		return variableDef;
	}

	@Override
	public void childFinishedParsing(DefinitionVisitor child, String elName) {

	}

	@Override
	public void setParser(XMLReader reader, DefinitionVisitor parent, String elName, Attributes attribs) {
		parentParser = parent;
		attributes = attribs;
		endEleName = elName;
		// Called before taking over the reader, while the Attributes passed in by the parent's
		// startElement are still valid.
		this.createVariableDefinition();
		reader.setContentHandler(this);
	}
	
	private void createVariableDefinition(){
		variableDef = new VariableDefinition();
		String name = SaxAttributeHelper.getAttributeValue(attributes,NAME_ATTR);
		variableDef.setName(name);
		
		String desc = SaxAttributeHelper.getAttributeValue(attributes,DESC_ATTR);
		variableDef.setDesc(desc);
		
		String type = SaxAttributeHelper.getAttributeValue(attributes,TYPE_ATTR);
		variableDef.setType(type);
		
		String isArray = SaxAttributeHelper.getAttributeValue(attributes, IS_ARRAY_ATTR);		
		// Only text equal to "true" ignoring case gives true: "True" counts, while "1", "yes" or
		// null give false.
		variableDef.setArray("true".equalsIgnoreCase(isArray)?true:false);
		
		String defaultValue = SaxAttributeHelper.getAttributeValue(attributes, DEFAULT_VALUE_ATTR);	
		variableDef.setDefaultValue(defaultValue);				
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
