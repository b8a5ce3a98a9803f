/*
 * Parses one subop element of a flow file into a SubOpDefinition by taking over the shared SAX
 * reader. setParser, called from the parent's startElement, builds the definition from the
 * element's attributes and installs this handler. Nested input, output, state and error elements
 * are each handed to a new child handler, which returns its result through childFinishedParsing;
 * the result is added there and control comes back here. When the matching end tag arrives, the
 * parent is told, so it can take the definition and reinstall itself.
 */
package com.icbc.ctp.channel.flow.reader;

import com.icbc.ctp.core.model.ErrorDefinition;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.core.model.OutputDefinition;
import com.icbc.ctp.core.model.StateDefinition;
import com.icbc.ctp.core.model.SubOpDefinition;
import com.icbc.ctp.core.reader.DefinitionVisitor;
import com.icbc.ctp.core.reader.ErrorXmlHandler;
import com.icbc.ctp.core.reader.InputXmlHandler;
import com.icbc.ctp.core.reader.OutputXmlHandler;
import com.icbc.ctp.core.reader.StateXmlHandler;
import com.icbc.ctp.event.util.SaxAttributeHelper;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 组件定义的XmlHandler
 */
public class FlowOpXmlHandler extends DefaultHandler implements DefinitionVisitor {

	/**
	 * 组件名负责解析的Element名
	 */
	public static final String OP_TAG_NAME = "subop";

	/**
	 * 属性
	 */
	public static final String ID_ATTR = "id";

	/**
	 * 属性
	 */
	public static final String TYPE_ATTR = "type";

	/**
	 * 属性，组件的调用方式
	 */
	public static final String INVOKE_TYPE_ATTR = "invokeType";
	
	/**
	 * 属性，该Sub Operation是否采用不同的Context运行
	 */
	public static final String COMBINE_CONTEXT_ATTR = "combineContext";
	
	/**
	 * 属性，该组件展示名称
	 */
	public static final String DISPLAY_NAME_ATTR = "displayName";

	/**
	 * 组件定义实例
	 */
	private SubOpDefinition subopDef = null;

	/**
	 * XMLReader
	 */
	private XMLReader theReader = null;

	/**
	 * 父Parser
	 */
	private DefinitionVisitor parentParser = null;

	/**
	 * 属性
	 */
	private Attributes attributes = null;
	
	/**
	 * Name of the element whose end tag finishes this handler; it is subop when the handler is
	 * created by FlowXmlHandler.
	 */
	private String endEleName ;
	
	/**
	 * @return the OperationDefinition instance
	 */
	public SubOpDefinition getOperationDefinition() {
		return subopDef;
	}
	
	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * com.icbc.ctp.core.reader.DefinitionVisitor#childFinishedParsing(com.icbc
	 * .ctp.core.reader.DefinitionVisitor, java.lang.String)
	 */
	@Override
	public void childFinishedParsing(DefinitionVisitor child, String elementName) {
		// The cast matches the handler type that startElement created for the same element name;
		// other names add nothing but still restore this handler.
		if ("input".equals(elementName)) {
			InputDefinition inputDef = ((InputXmlHandler) child).getInputDefinition();
			subopDef.addInput(inputDef);
		}
		else if ("output".equals(elementName)) {
			OutputDefinition outputDef = ((OutputXmlHandler) child).getOutputDefinition();
			subopDef.addOutput(outputDef);
		}
		else if ("error".equals(elementName)) {
			ErrorDefinition errorDef = ((ErrorXmlHandler) child).getErrorDefinition();
			subopDef.addError(errorDef);
		}
		else if ("state".equals(elementName)) {
			StateDefinition stateDef = ((StateXmlHandler) child).getStateDefinition();
			subopDef.addState(stateDef);
		}
		// Without this, the finished child would stay the content handler and receive the rest of
		// the subop's events.
		theReader.setContentHandler(this);	
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * com.icbc.ctp.core.reader.DefinitionVisitor#setParser(org.xml.sax.XMLReader
	 * , com.icbc.ctp.core.reader.DefinitionVisitor, java.lang.String,
	 * org.xml.sax.Attributes)
	 */
	@Override
	public void setParser(XMLReader reader, DefinitionVisitor parent, 
			String elName, Attributes attribs) {
		theReader = reader;
		parentParser = parent;
		attributes = attribs;
		endEleName = elName;
		// Attributes are read now, inside the parent's startElement callback, because a SAX parser
		// may reuse the Attributes object once that callback returns.
		createSubopDefinition();
		reader.setContentHandler(this);	
	}
	
	/**
	 * 创建OperatiaonDefinition实例
	 */
	private void createSubopDefinition() {
		subopDef = new SubOpDefinition();
		String id = SaxAttributeHelper.getAttributeValue(attributes, ID_ATTR);
		subopDef.setId(id);

		String type = SaxAttributeHelper.getAttributeValue(attributes, TYPE_ATTR);
		subopDef.setType(type);

		String invokeType = SaxAttributeHelper.getAttributeValue(attributes, INVOKE_TYPE_ATTR);
		subopDef.setInvokeType(invokeType);
		
		// A missing attribute, or any value other than false in any case, gives true; for example
		// FALSE gives false and yes gives true.
		boolean isCombineContext = !"false".equalsIgnoreCase(SaxAttributeHelper.getAttributeValue(attributes,COMBINE_CONTEXT_ATTR));
		subopDef.setCombineContext(isCombineContext);
		
		// This second call sets the value that is kept, read directly from the SAX attributes.
		boolean isCombine =  !"false".equalsIgnoreCase(attributes.getValue(COMBINE_CONTEXT_ATTR));
		subopDef.setCombineContext(isCombine);
		
		String displayName = attributes.getValue(DISPLAY_NAME_ATTR);
		subopDef.setDisplayName(displayName);

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 * java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String tagName = localName;
		// SAX gives an empty local name when namespace processing is off, so the qualified name is
		// used instead.
		if (tagName == null || "".equals(tagName)) {// 兼容某些没有命名空间的SAX...
			tagName = qName;
		}

		if ("input".equals(tagName)){
			InputXmlHandler inputHandler = new InputXmlHandler();
			// The child installs itself as content handler, so the element's content and end tag
			// go to it, not here.
			inputHandler.setParser(theReader, this, tagName, attributes);
		}
		else if ("output".equals(tagName)){
			OutputXmlHandler outputHandler = new OutputXmlHandler();
			outputHandler.setParser(theReader, this, tagName, attributes);
		}
		else if ("state".equals(tagName)){
			StateXmlHandler stateHandler = new StateXmlHandler();
			stateHandler.setParser(theReader, this, tagName, attributes);
		}
		else if ("error".equals(tagName)){
			ErrorXmlHandler errorHandler = new ErrorXmlHandler();
			errorHandler.setParser(theReader, this, tagName, attributes);
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		String elName = localName; // element name
		if (elName == null || "".equals(elName)) {// 兼容某些没有命名空间的SAX...
			elName = qName;
		}
		// Elements with other names, including unhandled children, are ignored; only this
		// handler's own end tag reports back to the parent.
		if (elName.equals(endEleName) && parentParser != null) {
			parentParser.childFinishedParsing(this, endEleName);
		}
	}


}
