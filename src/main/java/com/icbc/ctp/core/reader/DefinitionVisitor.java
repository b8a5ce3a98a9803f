package com.icbc.ctp.core.reader;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

/**
 * @desc DefinitionVisitor.java. 记录当前访问的核心组件，每个组件为一个visitor.每一个看成一个最小的Definition
 *
 */
public interface DefinitionVisitor {
	/** 将自身注册为当前的parser */
	public void setParser(
			XMLReader reader, //SAX parser 
			DefinitionVisitor dv,
			String startEleName,
			Attributes attributes);
	
	
	
	/** 解析完毕子节点后被调用 */
	public void childFinishedParsing(DefinitionVisitor dv,String elementName);
}
