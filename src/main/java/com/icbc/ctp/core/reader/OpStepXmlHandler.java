/*
 * Builds an OpStepDefinition from one opstep element and its input, output, state, attribute,
 * reference and error children. setParser stores the reader, the parent and the element's
 * attributes, builds the definition from those attributes, and installs this handler on the
 * reader. Each recognised child start hands the stream to a new child handler. That child calls
 * childFinishedParsing when it closes, which adds its result and makes this handler current again.
 * The closing opstep tag notifies the parent, which reads the finished definition through
 * getOpstepDefinition.
 */
package com.icbc.ctp.core.reader;

import com.icbc.ctp.core.model.AttributeDefinition;
import com.icbc.ctp.core.model.ErrorDefinition;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.core.model.OpStepDefinition;
import com.icbc.ctp.core.model.OutputDefinition;
import com.icbc.ctp.core.model.ReferenceDefinition;
import com.icbc.ctp.core.model.StateDefinition;
import com.icbc.ctp.event.util.SaxAttributeHelper;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * OpStepXmlHandler
 */
public class OpStepXmlHandler extends DefaultHandler implements DefinitionVisitor {

	public static final String OPSTEP_TAG_NAME="opstep";
	public static final String ID_ATTR ="id";
	public static final String TYPE_ATTR ="type";
	public static final String DISPLAY_NAME_ATTR="displayName";
	/**
	 * Null until setParser runs; children are appended to it as their closing tags arrive.
	 */
	private OpStepDefinition opstepDef = null;

	private XMLReader theReader;

	private DefinitionVisitor parentParser;

	private Attributes attributes;

	private String endEleName;

	public OpStepXmlHandler() {
		//默认的构造函数
	}
	/**
	 * 取得opStep的定义
	 * @return
	 */
	public OpStepDefinition getOpstepDefinition()
	{
		return this.opstepDef;
	}

	/**
	 * Unlike the java step handler, this one accepts attribute children and has no cancelOperation
	 * branch. An unmatched name adds nothing but still restores this handler.
	 */
	@Override
	public void childFinishedParsing(DefinitionVisitor child, String elementName) {
		if ("input".equals(elementName)) {//解析完一个输入
			InputDefinition inputDef = ((InputXmlHandler) child).getInputDefinition();
			opstepDef.addInput(inputDef);
		} else if ("output".equals(elementName)) { //解析完一个输出
			OutputDefinition outputDef = ((OutputXmlHandler) child).getOutputDefinition();
			opstepDef.addOutput(outputDef);
		} else if ("state".equals(elementName)) {//解析完一个状态
			StateDefinition stateDef = ((StateXmlHandler) child).getStateDefinition();
			opstepDef.addState(stateDef);
		} else if ("reference".equals(elementName)) {//解析完一个依赖关系
			ReferenceDefinition referDef = ((ReferenceXmlHandler) child).getReferenceDefinition();
			opstepDef.addRefernce(referDef);
		} else if ("error".equals(elementName)) {//解析完一个error信息
			ErrorDefinition errorDef = ((ErrorXmlHandler) child).getErrorDefinition();
			opstepDef.addError(errorDef);
		} else if ("attribute".equals(elementName)) {//解析完一个属性
			AttributeDefinition attrDef = ((AttributeXmlHandler) child).getAttributeDefinition();
			opstepDef.addAttribute(attrDef);
		}	
		// Without this call, events after the child's closing tag would keep going to the finished
		// child handler.
		theReader.setContentHandler(this);
	}

	@Override
	public void setParser(XMLReader reader, DefinitionVisitor parent, String elName, Attributes attribs) {
		this.theReader = reader;
		this.parentParser = parent;
		this.attributes = attribs;
		this.endEleName = elName;

		createOpstepDefinition();
		reader.setContentHandler(this);
	}

	private void createOpstepDefinition() {
		// A new definition is made on each setParser call, so reusing one handler instance drops
		// whatever the previous element collected.
		opstepDef = new OpStepDefinition();

		String id = SaxAttributeHelper.getAttributeValue(attributes, ID_ATTR);// 设置id
		opstepDef.setId(id);
		
		String type = SaxAttributeHelper.getAttributeValue(attributes, TYPE_ATTR);// 设置type
		opstepDef.setType(type);
		
		// The step type is fixed at 0 for every opstep rather than read from an attribute.
		opstepDef.setStepType(0);		
		
		// Read directly from the SAX Attributes rather than through SaxAttributeHelper, so an
		// absent displayName is stored as the null that Attributes.getValue returns.
		String displayName = attributes.getValue("displayName");// 设置displayname
		opstepDef.setDisplayName(displayName);
		
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String tagName = localName;
		if (tagName == null || "".equals(tagName))
			tagName = qName;
		// Each branch gives the reader to a new child handler. Tags not listed are ignored and
		// stay with this handler.
		if ("input".equals(tagName)) {//起始一个输入
			InputXmlHandler inputHandler = new InputXmlHandler();
			inputHandler.setParser(theReader, this, tagName, attributes);		
		} 
		else if ("output".equals(tagName)) {//起始一个输出
			OutputXmlHandler  outputHandler = new OutputXmlHandler();
			outputHandler.setParser(theReader, this, tagName, attributes);		
		} 
		
		else if ("state".equals(tagName)) {//起始一个状态
			StateXmlHandler  stateHandler = new StateXmlHandler();
			stateHandler.setParser(theReader, this, tagName, attributes);		
		}
		else if ("attribute".equals(tagName)) {//起始一个属性
			AttributeXmlHandler  attrHandler = new AttributeXmlHandler();
			attrHandler.setParser(theReader, this, tagName, attributes);		
		}
		else if ("reference".equals(tagName)) {//起始一个依赖关系
			ReferenceXmlHandler  referHandler = new ReferenceXmlHandler();
			referHandler.setParser(theReader, this, tagName, attributes);		
		}		
		
		else if ("error".equals(tagName)) {//起始一个error信息
			ErrorXmlHandler  errorHandler = new ErrorXmlHandler();
			errorHandler.setParser(theReader, this, tagName, attributes);		
		}		
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String elName = localName;
		if (elName == null || "".equals(elName))
			elName = qName;

		// Only this element's own closing tag reaches this point by name, because nested elements
		// are consumed by their child handlers.
		if (elName.equals(endEleName) && parentParser != null)
			parentParser.childFinishedParsing(this, endEleName);
	}
}
