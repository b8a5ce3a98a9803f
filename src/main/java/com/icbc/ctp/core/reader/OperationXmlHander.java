/*
 * Turns an operation XML document into an OperationDefinition and serves as the root handler of
 * the parse. It is installed once through setParser before parsing starts, and it creates the
 * definition itself when the operation start tag arrives. Each step, subop, input, output,
 * attribute or variable child goes to a dedicated handler that reports back through
 * childFinishedParsing. Every step kind (opstep, javastep, service, transformerstep and subop)
 * lands in the same step list through addOpstep, in the order its closing tag is seen. startNode
 * and endNode set the start and end markers directly, without a child handler.
 */
package com.icbc.ctp.core.reader;

import com.icbc.ctp.core.model.AttributeDefinition;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.core.model.JavaStepDefinition;
import com.icbc.ctp.core.model.OpStepDefinition;
import com.icbc.ctp.core.model.OperationDefinition;
import com.icbc.ctp.core.model.OutputDefinition;
import com.icbc.ctp.core.model.ServiceDefinition;
import com.icbc.ctp.core.model.SubOpDefinition;
import com.icbc.ctp.core.model.TransformerStepDefinition;
import com.icbc.ctp.core.model.VariableDefinition;
import com.icbc.ctp.event.util.SaxAttributeHelper;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class OperationXmlHander extends DefaultHandler implements DefinitionVisitor {

	public static final String OP_TAG_NAME = "operation";
	public static final String MAX_PARALLEL_ATTR ="maxParallel";
	public static final String VERSION_ATTR ="version";
	public static final String GLOBAL_TRANSACTION_ATTR="globalTransaction";
	public static final String EXCEPTION_OP_ATTR="exceptionOp";
	public static final String DISPLAY_NAME_ATTR="displayName";

	/**
	 * Stays null until an operation start tag is seen, so the operation element must enclose every
	 * child this handler collects.
	 */
	private OperationDefinition opDef = null;

	private XMLReader theReader = null;

	private DefinitionVisitor parentParser = null;

	/**
	 * Replaced by the operation element's attributes when its start tag arrives, whatever
	 * setParser stored.
	 */
	private Attributes attributes = null;

	public OperationXmlHander() {
		//默认的构造函数
	}

	/**
	 * 取得op的定义
	 */
	public OperationDefinition getOperationDefinition()
	{
		return this.opDef;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String tagName = localName;
		if (tagName == null || "".equals(tagName))
			tagName = qName;

		// The attributes are stored before createOpDefinition runs because that method reads the
		// field, not this parameter.
		if (OP_TAG_NAME.equals(tagName)) {
			this.attributes = attributes;
			createOpDefinition();
		}
		else if (OpStepXmlHandler.OPSTEP_TAG_NAME.equals(tagName)) {//起始一个opStep
			OpStepXmlHandler opstepHandler = new OpStepXmlHandler();
			opstepHandler.setParser(theReader, this, tagName, attributes);		
		} else if (JavaStepXmlHandler.JAVA_STEP_TAG_NAME.equals(tagName)) {//起始一个javaStep
			JavaStepXmlHandler javastepHandler = new JavaStepXmlHandler();
			javastepHandler.setParser(theReader, this, tagName, attributes);
		} else if ("service".equals(tagName)){//起始一个serviceStep
			ServiceXmlHandler serviceXmlHandler=new ServiceXmlHandler();
			serviceXmlHandler.setParser(theReader, this, tagName, attributes);
		} else if ("transformerstep".equals(tagName)){
			//起始一个transformerStep
			TransformerStepXmlHandler transformerStepXmlHandler=new TransformerStepXmlHandler();
			transformerStepXmlHandler.setParser(theReader, this, tagName, attributes);
		}
		else if ("subop".equals(tagName)) {//起始一个子op定义
			SubOpXmlHandler subopHandler = new SubOpXmlHandler();
			subopHandler.setParser(theReader, this, tagName, attributes);		
		} 
		else if ("input".equals(tagName)) {//起始一个输入
			InputXmlHandler inputHandler = new InputXmlHandler();
			inputHandler.setParser(theReader, this, tagName, attributes);		
		} 
		else if ("output".equals(tagName)) {//起始一个输出
			OutputXmlHandler  outputHandler = new OutputXmlHandler();
			outputHandler.setParser(theReader, this, tagName, attributes);		
		} 
		else if ("attribute".equals(tagName)) {//起始一个属性
			AttributeXmlHandler  attrHandler = new AttributeXmlHandler();
			attrHandler.setParser(theReader, this, tagName, attributes);		
		}
		   else if ("variable".equals(tagName)) {//起始一个variable
			   VariableXmlHandler  variableHandler = new VariableXmlHandler();
			   variableHandler.setParser(theReader, this, tagName, attributes);		
		} else if ("startNode".equals(tagName)){
			// Only the exact ids "START" and "start" set a start marker; any other id, such as
			// "Begin", leaves it unchanged.
			String id=attributes.getValue("id");
			if(id.equals("START")){
				opDef.setStart("START");
			}
			if(id.equals("start")){
				opDef.setStart("start");
			}
		}
		   else if ("endNode".equals(tagName)){
				// As with startNode, only "END" or "end" sets the end marker, keeping the case
				// found in the document.
				String id=attributes.getValue("id");
				if(id.equals("END")){
					opDef.setEnd("END");
				}
				if(id.equals("end")){
					opDef.setEnd("end");
				}
			}
		
	}

	@Override
	public void endElement(String uri, String localName, String qName) {

		String elName = localName;
		if (elName == null || "".equals(elName))
			elName = qName;
		/*
		 * 解析完op节点，通知其父节点去解析其他节点
		 */
		if (elName.equals(OP_TAG_NAME) && parentParser != null)
			parentParser.childFinishedParsing(this, OP_TAG_NAME);

	}

	private void createOpDefinition() {

		opDef = new OperationDefinition();

		// Stays -1 when the attribute is absent or not an integer, because Integer.parseInt throws
		// on null or on text like "abc"; maxParallel="4" gives 4.
		int maxParallel = -1;
		try {
			maxParallel = Integer.parseInt( attributes.getValue(MAX_PARALLEL_ATTR)); //设置最大并行量
		}
		catch (Exception e)
		{

		}
		opDef.setMaxParallel(maxParallel);

		String version = SaxAttributeHelper.getAttributeValue(attributes, VERSION_ATTR);//设置版本号
		opDef.setVersion(version);
	
		// Boolean.parseBoolean gives true only for "true" in any letter case, and false for an
		// absent value or any other text such as "yes".
		boolean isGlobalTransaction=false;
		try
		{
			isGlobalTransaction=Boolean.parseBoolean(attributes.getValue(GLOBAL_TRANSACTION_ATTR));
		}
		catch(Exception e)
		{
			
		}
		opDef.setGlobalTransaction(isGlobalTransaction);//设置是否是全局事务
		
		String exceptionOp=SaxAttributeHelper.getAttributeValue(attributes, EXCEPTION_OP_ATTR);//异常处理
		opDef.setExceptionOp(exceptionOp);
		
		
		// Read directly from the SAX attributes, so an absent displayName is stored as null.
		String displayName = attributes.getValue(DISPLAY_NAME_ATTR);// 设置displayname
		opDef.setDisplayName(displayName);
		
	}

	@Override
	public void childFinishedParsing(DefinitionVisitor child, String elementName) {

		// Every step kind is added through addOpstep, so steps are ordered by when their closing
		// tags arrive, regardless of kind.
		if (OpStepXmlHandler.OPSTEP_TAG_NAME.equals(elementName)) {//解析完一个opStep
			OpStepDefinition opstepDef = ((OpStepXmlHandler) child).getOpstepDefinition();
			opDef.addOpstep(opstepDef);
		} else if (JavaStepXmlHandler.JAVA_STEP_TAG_NAME.equals(elementName)) {//解析完一个javaStep
			JavaStepDefinition javastepDef = ((JavaStepXmlHandler) child).getJavaStepDefinition();
			opDef.addOpstep(javastepDef);
		} else if ("service".equals(elementName)){//解析完一个serviceStep
			ServiceDefinition serviceDef = ((ServiceXmlHandler) child).getServiceStepDefinition();
			opDef.addOpstep(serviceDef);
		}else if("transformerstep".equals(elementName)){
			TransformerStepDefinition transformerStepDef=((TransformerStepXmlHandler) child).getTransformerStepDefinition();
			opDef.addOpstep(transformerStepDef);
		}
		else if ("subop".equals(elementName)) { //解析完一个子op
			SubOpDefinition subopDef = ((SubOpXmlHandler) child).getOperationDefinition();//从子op处理对象获得子op定义
			opDef.addOpstep(subopDef);
		} else if ("input".equals(elementName)) { //解析完一个输入
			InputDefinition inputDef = ((InputXmlHandler) child).getInputDefinition();//从子处理对象获得输入定义
			opDef.addInput(inputDef);
		} else if ("output".equals(elementName)) { //解析完一个输出
			OutputDefinition outputDef = ((OutputXmlHandler) child).getOutputDefinition();//从子处理对象获得输出定义
			opDef.addOutput(outputDef);
		} else if ("attribute".equals(elementName)) { //解析完一个属性
			AttributeDefinition attrDef = ((AttributeXmlHandler) child).getAttributeDefinition();//从子处理对象获得子定义
			opDef.addAttribute(attrDef);
		}
		else if ("variable".equals(elementName)) { //解析完一个variable
			VariableDefinition variableDef = ((VariableXmlHandler) child).getVariableDefinition();//从子处理对象获得子定义
			opDef.addVariable(variableDef);
		}
		
		// Makes this handler current again, so later children and the closing operation tag reach
		// it rather than the finished child.
		theReader.setContentHandler(this);
	}

	@Override
	public void setParser(XMLReader reader, DefinitionVisitor parent, String elName, Attributes attribs) {
		this.theReader = reader;
		this.parentParser = parent;
		// elName is not stored because endElement matches OP_TAG_NAME. When called from the
		// reader, attribs is null until the operation tag replaces it.
		this.attributes = attribs;//elName不再起作用
		reader.setContentHandler(this);
	}
}
