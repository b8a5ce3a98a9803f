/*
 * Parses a subop element into a SubOpDefinition, accepting input, output, state and error
 * children. setParser reads the subop attributes and takes over the reader, startElement hands
 * each recognised child to a new handler, childFinishedParsing stores that child's result and
 * retakes the reader, and the subop's own end tag is reported to the parent, which reads the
 * result through getOperationDefinition. cancelOperation and reference tags are not recognised
 * here, so they produce no definitions.
 */
package com.icbc.ctp.core.reader;

import com.icbc.ctp.core.model.ErrorDefinition;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.core.model.OutputDefinition;
import com.icbc.ctp.core.model.StateDefinition;
import com.icbc.ctp.core.model.SubOpDefinition;
import com.icbc.ctp.event.util.SaxAttributeHelper;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SubOpXmlHandler extends DefaultHandler implements DefinitionVisitor {

	public static final String SUBOP_TAG_NAME = "subop";
	
	public static final String ID_ATTR = "id";
	
	public static final String TYPE_ATTR = "type";
	
	public static final String COMBINE_CONTEXT_ATTR = "combineContext";
	
	public static final String INVOKE_TYPE_ATTR = "invokeType";
	
	public static final String DISPLAY_NAME_ATTR = "displayName";
	
	private SubOpDefinition subopDef = null;
	
	/**
	 * Needed both to pass to child handlers and to make this handler current again after a child
	 * ends.
	 */
	private XMLReader theReader = null;

	private DefinitionVisitor parentParser = null;
	
	private Attributes attributes = null;
	
	private String endEleName;
	
	public SubOpDefinition getOperationDefinition(){
		return subopDef;
	}
	
	@Override
	public void childFinishedParsing(DefinitionVisitor child, String elementName) {
		if ( "input".equals(elementName) ) {
			InputDefinition inputDef = ((InputXmlHandler) child).getInputDefinition();
			subopDef.addInput(inputDef);
		} else if ( "output".equals(elementName) ) {
			OutputDefinition outputDef = ((OutputXmlHandler) child).getOutputDefinition();
			subopDef.addOutput(outputDef);
		} else if ( "state".equals(elementName) ){
			StateDefinition stateDef = ((StateXmlHandler) child).getStateDefinition();
			subopDef.addState(stateDef);
		} else if ( "error".equals(elementName) ) {
			ErrorDefinition errorDef = ((ErrorXmlHandler) child).getErrorDefinition();
			subopDef.addError(errorDef);
		} 
		// Without this the reader would keep sending events to the child that just finished.
		theReader.setContentHandler(this);
	}
	
	@Override
	public void setParser(XMLReader reader, DefinitionVisitor parent,String elName, Attributes attribs) {
		theReader = reader;
		parentParser = parent;
		attributes = attribs;
		endEleName = elName;
		this.createSubopDefinition();
		reader.setContentHandler(this);
	}
	
	private void createSubopDefinition(){
		subopDef = new SubOpDefinition();		
		
		String id = SaxAttributeHelper.getAttributeValue(attributes,ID_ATTR);
		subopDef.setId(id);
		
		String type = SaxAttributeHelper.getAttributeValue(attributes, TYPE_ATTR);
		subopDef.setType(type);		
		
		String invokeType = SaxAttributeHelper.getAttributeValue(attributes, INVOKE_TYPE_ATTR);
		// Unlike the service and transformer handlers, no "Sync" default is applied, so the value
		// is stored exactly as the helper returns it.
		subopDef.setInvokeType(invokeType);
		
		String combineContext = SaxAttributeHelper.getAttributeValue(attributes, COMBINE_CONTEXT_ATTR);
		// Anything but a case-insensitive "false" gives true: null gives true, "False" gives
		// false, "no" gives true.
		boolean combine="false".equalsIgnoreCase(combineContext)?false:true; //default value is true
		subopDef.setCombineContext(combine);
		
		// Read straight from the SAX Attributes, whose getValue returns null when the attribute is
		// absent.
		String displayName = attributes.getValue(DISPLAY_NAME_ATTR);
		subopDef.setDisplayName(displayName);		
	}
	

	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) {
		String tagName = localName;
		// An empty localName from a parser without namespace processing falls back to the
		// qualified name.
		if ( tagName == null || "".equals(tagName) ) {
			tagName = qName;
		}
		if ( "input".equals(tagName) ) {
			InputXmlHandler inputHandler = new InputXmlHandler();
			inputHandler.setParser(theReader, this,tagName, attributes);
		} else if ( "output".equals(tagName) ) {
			OutputXmlHandler outputHandler = new OutputXmlHandler();
			outputHandler.setParser(theReader, this,tagName, attributes);
		} else if ( "state".equals(tagName) ) {
			StateXmlHandler stateHandler = new StateXmlHandler();
			stateHandler.setParser(theReader, this,tagName, attributes);
		}  else if ( "error".equals(tagName) ) {
			ErrorXmlHandler errorHandler = new ErrorXmlHandler();
			errorHandler.setParser(theReader, this,tagName, attributes);
		} 
	}
		
	@Override
	public void endElement(String uri, String localName, String qName ){
		String elName = localName;		
		if ( elName == null || "".equals(elName) )  {
			elName = qName;
		}
		// Only the tag name given to setParser closes this handler; end tags of handled children
		// go to those children while they are current.
		if(elName.equals(endEleName) && parentParser != null){
			parentParser.childFinishedParsing(this, endEleName);
		}
	}

}
