/*
 * Reads the condition and next attributes of a state element into a StateDefinition and reports it
 * to the enclosing handler at the matching end tag. The parent collects it with getStateDefinition
 * and takes the reader back itself, since this handler keeps no reference to the reader.
 */
package com.icbc.ctp.core.reader;

import com.icbc.ctp.core.model.StateDefinition;
import com.icbc.ctp.event.util.SaxAttributeHelper;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class StateXmlHandler extends DefaultHandler implements DefinitionVisitor {
	public static final String STATE_TAG_NAME="state";
	public static final String CONDITION_ATTR="condition";
	public static final String NEXT_ATTR="next";
	
	private DefinitionVisitor parentParser;
	
	private StateDefinition stateDef=null;
	
	private Attributes attributes;
	
	private String endEleName;
	
	public StateDefinition getStateDefinition(){
		return stateDef;
	}

	@Override
	public void childFinishedParsing(DefinitionVisitor child,String elName) {

	}

	@Override
	public void setParser(XMLReader reader, DefinitionVisitor parent,String elName, Attributes attribs) {
		parentParser = parent;
		attributes = attribs;
		endEleName = elName;
		// Done before taking over the reader so the attribute values are copied while the parent's
		// startElement call is still running.
		this.createstateDefinition();
		reader.setContentHandler(this);
	}

	private void createstateDefinition(){
		stateDef = new StateDefinition();
		
		String condition = SaxAttributeHelper.getAttributeValue(attributes,CONDITION_ATTR);		
		stateDef.setCondition(condition);
		
		String next = SaxAttributeHelper.getAttributeValue(attributes,NEXT_ATTR);	
		stateDef.setNext(next);		
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes){

	}
	
	@Override
	public void endElement(String uri, String localName, String qName ){
		String elName = localName;		
		if ( elName == null || "".equals(elName) )  {
			elName = qName;
		}
		// With no parent nothing is reported and this handler stays the content handler for the
		// rest of the document.
		if(elName.equals(endEleName) && parentParser != null){
			parentParser.childFinishedParsing(this, endEleName);
		}
	}

}
