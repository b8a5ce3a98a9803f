/*
 * Parses a service element and its children into a ServiceDefinition. setParser reads the
 * service's own attributes, then installs this handler on the reader. Each recognised child tag in
 * startElement gets a fresh child handler that takes over the reader; when that child reaches its
 * end tag it calls childFinishedParsing here, which adds the child's definition and reinstalls
 * this handler. Unrecognised tags are ignored, but any events nested inside them still arrive
 * here. The closing service tag is reported to the parent in the same way.
 */
package com.icbc.ctp.core.reader;

import com.icbc.ctp.core.model.CancelOperationDefinition;
import com.icbc.ctp.core.model.ErrorDefinition;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.core.model.OutputDefinition;
import com.icbc.ctp.core.model.ReferenceDefinition;
import com.icbc.ctp.core.model.ServiceDefinition;
import com.icbc.ctp.core.model.StateDefinition;
import com.icbc.ctp.event.util.SaxAttributeHelper;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ServiceXmlHandler extends DefaultHandler implements DefinitionVisitor {
	public static final String SERVICE_STEP_TAG_NAME = "service";
    public static final String ID_ATTR = "id";
    public static final String TYPE_ATTR = "type";
    public static final String METHOD_NAME_ATTR="methodName";
	public static final String DISPLAY_NAME_ATTR = "displayName";
	public static final String DESC_ATTR = "desc";
	public static final String INVOKE_TYPE_ATTR="invokeType";
	
	private ServiceDefinition serviceStepDef = null;
	
	/**
	 * Kept because child handlers need the reader, and because this handler must put itself back
	 * as content handler once a child finishes.
	 */
	private XMLReader theReader;

	private DefinitionVisitor parentParser;
	
	private Attributes attributes;
	
	private String endEleName;
	
	public ServiceDefinition getServiceStepDefinition(){
		return serviceStepDef;
	}
	
	@Override
	public void childFinishedParsing(DefinitionVisitor child,String elementName) {
		// The element name selects the cast; startElement passes each child the same tag name it
		// was created for, so each name here comes with the matching handler type.
		if ( "input".equals(elementName) ) {
			InputDefinition inputDef = ((InputXmlHandler) child).getInputDefinition();
			serviceStepDef.addInput(inputDef);
		} else if ( "output".equals(elementName) ) {
			OutputDefinition outputDef = ((OutputXmlHandler) child).getOutputDefinition();
			serviceStepDef.addOutput(outputDef);
		} else if ( "state".equals(elementName) ){
			StateDefinition stateDef = ((StateXmlHandler) child).getStateDefinition();
			serviceStepDef.addState(stateDef);
		} else if ( "cancelOperation".equals(elementName) ) {
			CancelOperationDefinition attrDef = ((CancelOperationXmlHandler) child).getCancelOperationDefinition();
			serviceStepDef.setCancelOperationDef(attrDef);
		} else if ( "reference".equals(elementName) ) {
			ReferenceDefinition referDef = ((ReferenceXmlHandler) child).getReferenceDefinition();
			serviceStepDef.addRefernce(referDef);
		} else if ( "error".equals(elementName) ) {
			ErrorDefinition errorDef = ((ErrorXmlHandler) child).getErrorDefinition();
			serviceStepDef.addError(errorDef);
		} 
		// Children switch the reader to themselves and never switch it back, so without this line
		// the events after a child's end tag would keep going to the finished child.
		theReader.setContentHandler(this);
	}

	@Override
	public void setParser(XMLReader reader, DefinitionVisitor parent,String elName, Attributes attribs) {
		theReader = reader;
		parentParser = parent;
		attributes=attribs;
		endEleName = elName;
		this.createserviceStepDefinition();
		reader.setContentHandler(this);
	}
	
	private void createserviceStepDefinition(){
		serviceStepDef = new ServiceDefinition();
		
		String id = SaxAttributeHelper.getAttributeValue(attributes,ID_ATTR);
		serviceStepDef.setId(id);
		
		String type = SaxAttributeHelper.getAttributeValue(attributes, TYPE_ATTR);
		serviceStepDef.setType(type);
		
		String methodName = SaxAttributeHelper.getAttributeValue(attributes, METHOD_NAME_ATTR);
		serviceStepDef.setMethodName(methodName);
		
		String displayName = SaxAttributeHelper.getAttributeValue(attributes, DISPLAY_NAME_ATTR);
		serviceStepDef.setDisplayName(displayName);
		
		String desc = SaxAttributeHelper.getAttributeValue(attributes, DESC_ATTR);
		serviceStepDef.setDesc(desc);
		
		String invokeType = SaxAttributeHelper.getAttributeValue(attributes, INVOKE_TYPE_ATTR);
		// A null from the helper is taken as an absent attribute; any value that is given is kept
		// unchanged.
		if(invokeType == null)
			invokeType = "Sync"; // default is Sync
		serviceStepDef.setInvokeType(invokeType);
	}
	

	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) {
		String tagName = localName;
		// localName can be empty when the parser is not namespace aware, so the qualified name is
		// used instead.
		if ( tagName == null || "".equals(tagName) ) {
			tagName = qName;
		}		
		if ( "input".equals(tagName) ) {
			// Each child gets a new handler with this object as parent and the tag name as the end
			// name it waits for.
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
		// Inner end tags of recognised children are consumed by their own handlers, so only a
		// closing tag with the stored name that reaches this handler is reported; with no parent
		// nothing happens and this handler stays current.
		if(elName.equals(endEleName) && parentParser != null){
			parentParser.childFinishedParsing(this, endEleName);
		}
	}


}
