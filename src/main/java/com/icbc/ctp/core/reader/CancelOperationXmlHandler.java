/*
 * Reads a cancelOperation element into a CancelOperationDefinition. setParser is called by a
 * parent at the element's start; it fills in the operation name, type and method from the
 * attributes and installs this handler on the shared reader. Nested input and output elements are
 * read by new InputXmlHandler and OutputXmlHandler instances, and each hands back its result
 * through childFinishedParsing. That method adds the result to the definition and reinstalls this
 * handler. When the end tag with the name given to setParser arrives, the parent is told, with
 * that same name as the element name.
 */
package com.icbc.ctp.core.reader;

import com.icbc.ctp.core.model.CancelOperationDefinition;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.core.model.OutputDefinition;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @desc CancelOperationXmlHandler.java.
 */
public class CancelOperationXmlHandler extends DefaultHandler implements
		DefinitionVisitor {

	public static final String CANCEL_OPERATION_TAG_NAME = "cancelOperation";
	public static final String OPERATION_NAME_ATTR = "operationName";
	public static final String OPERATION_TYPE_ATTR = "operationType";
	public static final String OPERATION_METHOD_ATTR = "operationMethod";

	private CancelOperationDefinition cancelOperationDef = null;
	private XMLReader theReader;
	private DefinitionVisitor parentParser;
	private Attributes attributes;
	/**
	 * Tag name given by the parent. The end tag must match it exactly, and it is also sent back to
	 * the parent as the element name.
	 */
	private String endEleName;

	/** 返回CancelOperationDefinition */
	public CancelOperationDefinition getCancelOperationDefinition() {
		return this.cancelOperationDef;
	}

	/** 解析完毕input或output后被调用 */
	public void childFinishedParsing(DefinitionVisitor child,
			String elementName) {
		if (InputXmlHandler.INPUT_TAG_NAME.equals(elementName)) {
			InputDefinition inputDef = ((InputXmlHandler) child)
					.getInputDefinition();
			this.cancelOperationDef.addInput(inputDef);
		} else if ("output".equals(elementName)) {
			OutputDefinition outputDef = ((OutputXmlHandler) child)
					.getOutputDefinition();
			this.cancelOperationDef.addOutput(outputDef);
		}
		// 设置当前的reader
		this.theReader.setContentHandler(this);
	}

	/** 将自身注册为当前的parser */
	public void setParser(XMLReader reader, DefinitionVisitor parent,
			String elName, Attributes attribs) {
		this.theReader = reader;
		this.parentParser = parent;
		this.attributes = attribs;
		this.endEleName = elName;

		// 获取数据（属性级别的数据，比如Name）
		createCancelOperationDefinition();

		// 设置当前的reader
		reader.setContentHandler(this);
	}

	/** 创建基本的cancelOperationDef(不包括input和output) */
	private void createCancelOperationDefinition() {
		this.cancelOperationDef = new CancelOperationDefinition();

		// 要撤销的操作名称
		String operationName = this.attributes
				.getValue(OPERATION_NAME_ATTR);
		this.cancelOperationDef.setOperationName(operationName);

		String operationType = this.attributes.getValue(OPERATION_TYPE_ATTR);
		this.cancelOperationDef.setOperationType(operationType);

		// 要撤销的操作方法名称
		String operationMethod = this.attributes
				.getValue(OPERATION_METHOD_ATTR);
		this.cancelOperationDef.setOperationMethod(operationMethod);
	}

	/** xml文件中元素的起始标签 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// namespaceAware false by default
		String tagName = localName;
		if (tagName == null || "".equals(tagName))
			tagName = qName;

		// Any other nested tag is ignored: it produces no definition and this handler stays in
		// control.
		if (InputXmlHandler.INPUT_TAG_NAME.equals(tagName)) {
			// SAX parser meets an actual path
			InputXmlHandler inputHandler = new InputXmlHandler();
			inputHandler.setParser(theReader, this, tagName, attributes);
		} else if ("output".equals(tagName)) {
			// SAX parser meets an actual path
			OutputXmlHandler outputHandler = new OutputXmlHandler();
			outputHandler.setParser(theReader, this, tagName, attributes);
		}
	}

	/** xml文件中元素的结束标签 */
	public void endElement(String uri, String localName, String qName) {
		// namespaceAware false by default
		String elName = localName;
		if (elName == null || "".equals(elName))
			elName = qName;

		if (elName.equals(endEleName) && parentParser != null) {
			parentParser.childFinishedParsing(this, endEleName);
		}
	}
}
