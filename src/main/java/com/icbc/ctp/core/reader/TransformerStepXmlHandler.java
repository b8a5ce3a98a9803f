/*
 * Parses a transformerstep element into a TransformerStepDefinition with the same hand-off scheme
 * as the service handler: setParser reads the step attributes and takes over the reader,
 * startElement gives each recognised child tag its own handler, and childFinishedParsing stores
 * the finished child's definition and makes this handler current again before the step's end tag
 * is passed to the parent. Input handling differs: the first input's content becomes the step's
 * script value and only later inputs are added as inputs, so the result depends on the order of
 * inputs in the document.
 */
package com.icbc.ctp.core.reader;

import com.icbc.ctp.core.model.CancelOperationDefinition;
import com.icbc.ctp.core.model.ErrorDefinition;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.core.model.OutputDefinition;
import com.icbc.ctp.core.model.ReferenceDefinition;
import com.icbc.ctp.core.model.StateDefinition;
import com.icbc.ctp.core.model.TransformerStepDefinition;
import com.icbc.ctp.event.util.SaxAttributeHelper;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class TransformerStepXmlHandler extends DefaultHandler implements DefinitionVisitor {
	
	public static final String TRANSFORMER_STEP_TAG_NAME = "transformerstep";
    public static final String ID_ATTR = "id";
    public static final String TYPE_ATTR = "type";
	public static final String DISPLAY_NAME_ATTR = "displayName";
	public static final String DESC_ATTR = "desc";
	public static final String INVOKE_TYPE_ATTR = "invokeType";
	
	private TransformerStepDefinition transformerStepDef = null;
	
	private XMLReader theReader;

	private DefinitionVisitor parentParser;
	
	private Attributes attributes;
	
	private String endEleName;
	
	/**
	 * Records whether the first input has been seen; it goes from 0 to 1 and stays there, since
	 * only the first-input branch increments it. Each handler instance starts again at 0.
	 */
	private int inputNumber;
		
	
	public TransformerStepDefinition getTransformerStepDefinition(){
		return transformerStepDef;
	}
	
	@Override
	public void childFinishedParsing(DefinitionVisitor child,String elementName) {
		if ( "input".equals(elementName) ) {
			InputDefinition inputDef = ((InputXmlHandler) child).getInputDefinition();
			// Example: with three input children, the first sets the script value from its content
			// and the second and third are added, so the definition holds two inputs.
			if(inputNumber>0){
				transformerStepDef.addInput(inputDef);
			}else{
				// the first input carries the script
				inputNumber++;
				transformerStepDef.setScriptValue(inputDef.getContent());
			}
		} else if ( "output".equals(elementName) ) {
			OutputDefinition outputDef = ((OutputXmlHandler) child).getOutputDefinition();
			transformerStepDef.addOutput(outputDef);
		} else if ( "state".equals(elementName) ){
			StateDefinition stateDef = ((StateXmlHandler) child).getStateDefinition();
			transformerStepDef.addState(stateDef);
		} else if ( "cancelOperation".equals(elementName) ) {
			CancelOperationDefinition attrDef = ((CancelOperationXmlHandler) child).getCancelOperationDefinition();
			transformerStepDef.setCancelOperationDef(attrDef);
		} else if ( "reference".equals(elementName) ) {
			ReferenceDefinition referDef = ((ReferenceXmlHandler) child).getReferenceDefinition();
			transformerStepDef.addRefernce(referDef);
		} else if ( "error".equals(elementName) ) {
			ErrorDefinition errorDef = ((ErrorXmlHandler) child).getErrorDefinition();
			transformerStepDef.addError(errorDef);
		} 
		// Children never hand the reader back themselves, so this line is what routes the next
		// events to this handler again.
		theReader.setContentHandler(this);
	}

	@Override
	public void setParser(XMLReader reader, DefinitionVisitor parent,String elName, Attributes attribs) {
		theReader = reader;
		parentParser = parent;
		attributes = attribs;
		endEleName = elName;
		this.createtransformerStepDefinition();
		reader.setContentHandler(this);
	}
	
	private void createtransformerStepDefinition(){
		transformerStepDef = new TransformerStepDefinition();
		
		String id = SaxAttributeHelper.getAttributeValue(attributes,ID_ATTR);
		transformerStepDef.setId(id);
		
		String type = SaxAttributeHelper.getAttributeValue(attributes, TYPE_ATTR);
		transformerStepDef.setType(type);
		
		String displayName = SaxAttributeHelper.getAttributeValue(attributes, DISPLAY_NAME_ATTR);
		transformerStepDef.setDisplayName(displayName);
		
		String desc = SaxAttributeHelper.getAttributeValue(attributes, DESC_ATTR);
		transformerStepDef.setDesc(desc);
		
		String invokeType = SaxAttributeHelper.getAttributeValue(attributes, INVOKE_TYPE_ATTR);
		// A null from the helper means the attribute is missing; it then defaults to "Sync", as in
		// the service handler.
		if(invokeType == null)
			invokeType = "Sync"; // default is Sync
		transformerStepDef.setInvokeType(invokeType);
	}
	

	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) {
		String tagName = localName;
		// localName may be empty when the parser is not namespace aware, so the qualified name is
		// used.
		if ( tagName == null || "".equals(tagName) ) {
			tagName = qName;
		}		
		if ( "input".equals(tagName) ) {
			// The tag name is passed as the child's end name and comes back in
			// childFinishedParsing, where it picks the cast.
			InputXmlHandler inputHandler = new InputXmlHandler();
			inputHandler.setParser(theReader, this,tagName,attributes);
		} else if ( "output".equals(tagName) ) {
			OutputXmlHandler outputHandler = new OutputXmlHandler();
			outputHandler.setParser(theReader, this,tagName, attributes);
		} else if ( "state".equals(tagName) ) {
			StateXmlHandler stateHandler = new StateXmlHandler();
			stateHandler.setParser(theReader, this,tagName, attributes);
		} else if ( "cancelOperation".equals(tagName) ) {
			CancelOperationXmlHandler cancelOperationHandler = new CancelOperationXmlHandler(); 
			cancelOperationHandler.setParser(theReader, this,tagName, attributes);
		} else if ( "reference".equals(tagName) ) {
			ReferenceXmlHandler referHandler = new ReferenceXmlHandler(); 
			referHandler.setParser(theReader, this,tagName, attributes);
		} else if ( "error".equals(tagName) ) {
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
		// End tags of recognised children go to their own handlers; a match against the stored
		// name is reported to the parent, and with no parent nothing happens.
		if(elName.equals(endEleName) && parentParser != null){
			parentParser.childFinishedParsing(this, endEleName);
		}
	}

}
