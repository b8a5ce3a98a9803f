/*
 * Builds a JavaStepDefinition from one javastep element during a SAX parse by taking over as the
 * reader's content handler. setParser must be called first: it stores the reader, the parent
 * visitor and the element's attributes, fills the definition from those attributes, and installs
 * this handler. When a recognised child element starts, a fresh child handler takes over the
 * stream. When that child reports back through childFinishedParsing, its result is added to the
 * definition and this handler is reinstalled. When the closing tag matching the stored element
 * name arrives, the parent is notified so it can collect the result.
 */
package com.icbc.ctp.core.reader;

import com.icbc.ctp.core.model.CancelOperationDefinition;
import com.icbc.ctp.core.model.ErrorDefinition;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.core.model.JavaStepDefinition;
import com.icbc.ctp.core.model.OutputDefinition;
import com.icbc.ctp.core.model.ReferenceDefinition;
import com.icbc.ctp.core.model.StateDefinition;
import com.icbc.ctp.event.util.SaxAttributeHelper;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * JavaStepXmlHandler
 */
public class JavaStepXmlHandler extends DefaultHandler implements DefinitionVisitor {

	/**
	 * The operation handler matches this tag to create a JavaStepXmlHandler, and matches it again
	 * in childFinishedParsing to identify the result.
	 */
	public static final String JAVA_STEP_TAG_NAME="javastep";
	public static final String ID_ATTR ="id";
	public static final String TYPE_ATTR ="type";
	public static final String METHOD_NAME_ATTR = "methodName";
	public static final String DISPLAY_NAME_ATTR = "displayName";
	public static final String DESC_ATTR = "desc";
	public static final String INVOKE_TYPE_ATTR = "invokeType";
	
	/**
	 * Stays null until setParser runs, then is filled in place as children finish, so a read
	 * before the closing tag gives a partial definition.
	 */
	private JavaStepDefinition javastepDef = null;

	private XMLReader theReader;

	/**
	 * Visitor told when this element closes; when it is null the closing tag is consumed and
	 * nobody is notified.
	 */
	private DefinitionVisitor parentParser;

	private Attributes attributes;

	/**
	 * Name of the element this handler was opened for; endElement compares against it to detect
	 * its own closing tag.
	 */
	private String endEleName;
	
	public JavaStepXmlHandler() {
		//默认的构造函数
	}
	
	/**
	 * 取得javaStep的定义
	 * @return
	 */
	public JavaStepDefinition getJavaStepDefinition()
	{
		return this.javastepDef;
	}

	/**
	 * Called by a child handler on its own closing tag. elementName decides which handler type the
	 * child is cast to, so it must match the tag that created that child in startElement. A name
	 * outside the six listed adds nothing but still restores this handler.
	 */
	@Override
	public void childFinishedParsing(DefinitionVisitor child, String elementName) {
		if ("input".equals(elementName)) {//解析完一个输入
			InputDefinition inputDef = ((InputXmlHandler) child).getInputDefinition();
			javastepDef.addInput(inputDef);
		} else if ("output".equals(elementName)) { //解析完一个输出
			OutputDefinition outputDef = ((OutputXmlHandler) child).getOutputDefinition();
			javastepDef.addOutput(outputDef);
		} else if ("state".equals(elementName)) {//解析完一个状态
			StateDefinition stateDef = ((StateXmlHandler) child).getStateDefinition();
			javastepDef.addState(stateDef);
		} else if ("cancelOperation".equals(elementName)) {//解析完一个cancelOperation对象
			CancelOperationDefinition cancelOperationDef = ((CancelOperationXmlHandler) child).getCancelOperationDefinition();
			javastepDef.setCancelOperationDef(cancelOperationDef);
		} else if ("reference".equals(elementName)) {//解析完一个依赖关系
			ReferenceDefinition referDef = ((ReferenceXmlHandler) child).getReferenceDefinition();
			javastepDef.addRefernce(referDef);
		} else if ("error".equals(elementName)) {//解析完一个error信息
			ErrorDefinition errorDef = ((ErrorXmlHandler) child).getErrorDefinition();
			javastepDef.addError(errorDef);
		}	
		// Reinstalls this handler, so later siblings and the closing javastep tag come here
		// instead of going to the finished child.
		theReader.setContentHandler(this);
	}

	@Override
	public void setParser(XMLReader reader, DefinitionVisitor parent, String elName, Attributes attribs) {
		this.theReader = reader;
		this.parentParser = parent;
		this.attributes = attribs;
		this.endEleName = elName;

		// The definition is built before the handler is installed, so it already exists when any
		// child event reaches childFinishedParsing.
		createJavaStepDefinition();
		reader.setContentHandler(this);
	}

	private void createJavaStepDefinition() {
		javastepDef = new JavaStepDefinition();

		String id = SaxAttributeHelper.getAttributeValue(attributes, ID_ATTR);// 设置id
		javastepDef.setId(id);
		
		String type = SaxAttributeHelper.getAttributeValue(attributes, TYPE_ATTR);// 设置type
		javastepDef.setType(type);
		
		String methodName = SaxAttributeHelper.getAttributeValue(attributes, METHOD_NAME_ATTR);//设置methodName
		javastepDef.setMethodName(methodName);
		
		String displayName = SaxAttributeHelper.getAttributeValue(attributes, DISPLAY_NAME_ATTR);//设置displayName
		javastepDef.setDisplayName(displayName);
		
		String desc = SaxAttributeHelper.getAttributeValue(attributes, DESC_ATTR);//设置desc
		javastepDef.setDesc(desc);
		
		// When no invokeType value comes back, "Sync" is stored; for example <javastep id="a"/>
		// yields invokeType Sync.
		String invokeType = SaxAttributeHelper.getAttributeValue(attributes, INVOKE_TYPE_ATTR);//同步访问方式
		if (invokeType==null)
		{
			invokeType = "Sync";
		}
		javastepDef.setInvokeType(invokeType);
		
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// A parser that is not namespace aware reports an empty localName, so the qualified name,
		// for example "input", is used instead.
		String tagName = localName;
		if (tagName == null || "".equals(tagName))
			tagName = qName;
		// Each branch creates a child handler that takes over the reader at once. A tag not listed
		// here is ignored, and its events stay with this handler.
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
		else if ("cancelOperation".equals(tagName)) {//起始一个cancelOperation
			CancelOperationXmlHandler  cancelOperationHandler = new CancelOperationXmlHandler();
			cancelOperationHandler.setParser(theReader, this, tagName, attributes);		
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

		// Nested child tags never reach this method because their own handlers receive them, so a
		// match here means this element itself has closed.
		if (elName.equals(endEleName) && parentParser != null)
			parentParser.childFinishedParsing(this, endEleName);
	}
}
