/*
 * Root SAX handler that turns a flow file into an IFlowDefinition. The flow start tag creates the
 * definition. View, subop and variable start tags each get a child handler, which takes over the
 * shared reader and, at its own end tag, calls childFinishedParsing; that method adds the child's
 * result and puts this handler back. FlowXmlReader creates this handler with no parent and no end
 * element name, so at top level nothing is reported upward and getFlowDefinition is read after the
 * parse.
 */
package com.icbc.ctp.channel.flow.reader;

import com.icbc.ctp.channel.flow.model.FlowDefinition;
import com.icbc.ctp.channel.flow.model.IFlowDefinition;
import com.icbc.ctp.channel.flow.model.ViewDefinition;
import com.icbc.ctp.core.model.SubOpDefinition;
import com.icbc.ctp.core.reader.DefinitionVisitor;
import com.icbc.ctp.core.reader.VariableXmlHandler;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 定义流程解析XML Handler
 *
 */
public class FlowXmlHandler extends DefaultHandler implements DefinitionVisitor {
	/**
	 * 流程结点对应的节点名
	 */
	private static final String FLOW_TAG_NAME = "flow";
	/**
	 * 属性，流程版本号
	 */
	public static final String VERSION_ATTR = "version";

	/**
	 * 流程定义对象
	 */
	private IFlowDefinition flowDefinition;

	/**
	 * XML reader
	 */
	private XMLReader theReader = null;

	/**
	 * 父解析器
	 */
	private DefinitionVisitor parentParser;

	/**
	 * Null for the root handler, so endElement never matches and never notifies anyone.
	 */
	private String endEleName;

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * com.icbc.ctp.core.reader.DefinitionVisitor#childFinishedParsing(com.icbc
	 * .ctp.core.reader.DefinitionVisitor, java.lang.String)
	 */
	@Override
	public void childFinishedParsing(DefinitionVisitor child, String eleName) {
		// Children must sit inside the flow element, since flowDefinition stays null until the
		// flow start tag is seen.
		if ("view".equals(eleName)) {
			ViewDefinition viewDefinition = ((ViewXmlHandler) child).getViewDefinition();
			flowDefinition.addView(viewDefinition);
		}
		else if (FlowOpXmlHandler.OP_TAG_NAME.equals(eleName)) {
			SubOpDefinition opDefinition = ((FlowOpXmlHandler) child).getOperationDefinition();
			flowDefinition.addOperation(opDefinition);
		}
		else if ("variable".equals(eleName)) {
			flowDefinition.addVariable(((VariableXmlHandler) child).getVariableDefinition());
		}
		// Restores this handler after a child, so later siblings and the flow's end tag come here.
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
	public void setParser(XMLReader reader, DefinitionVisitor parent, String elName, Attributes attribs) {
		theReader = reader;
		parentParser = parent;
		endEleName = elName;
		reader.setContentHandler(this);
	}
	
	/**
	 * 获取流程定义
	 * @return 流程定义
	 */
	public IFlowDefinition getFlowDefinition() {
		// Null when the document had no flow element.
		return flowDefinition;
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
		// When namespace processing is off, the local name is empty, so the qualified name is
		// used.
		if (tagName == null || tagName.equals("")) {// 兼容某些没有命名空间的SAX...
			tagName = qName;
		}

		if ("view".equals(tagName)) { // 解析视图
			ViewXmlHandler viewHandler = new ViewXmlHandler();
			viewHandler.setParser(theReader, this, tagName, attributes);
		}
		else if (FlowOpXmlHandler.OP_TAG_NAME.equals(tagName)) { // 解析组件
			FlowOpXmlHandler flowOpHandler = new FlowOpXmlHandler();
			flowOpHandler.setParser(theReader, this, tagName, attributes);
		}
		else if (FLOW_TAG_NAME.equals(tagName)) { // 解析流程
			// A second flow element would replace the definition and drop everything added to it
			// so far.
			createFlowDefinition(attributes);
		}
		else if ("variable".equals(tagName)) { // 解析流程中的变量定义
			VariableXmlHandler varHandler = new VariableXmlHandler();
			varHandler.setParser(theReader, this, tagName, attributes);
		}
	}
	
	/**
	 * 根据解析得到的属性初始化流程定义对象
	 * @param attribs xml文件中定义的属性值
	 */
	private void createFlowDefinition(Attributes attribs) {
		// 创建流程定义
		flowDefinition = new FlowDefinition();
		// 设置版本号
		flowDefinition.setVersion(attribs.getValue(VERSION_ATTR));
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
		String elName = localName;
		if (elName == null || elName.equals("")) {// 兼容某些没有命名空间的SAX...
			elName = qName;
		}
		// When this handler is a nested child, its own end tag hands it back to the parent, which
		// reads the definition from it.
		if (elName.equals(endEleName) && parentParser != null) {
			parentParser.childFinishedParsing(this, endEleName);
		}
	}


}
