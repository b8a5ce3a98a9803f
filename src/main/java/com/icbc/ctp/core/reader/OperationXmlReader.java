/*
 * Loads an OperationDefinition from a file path or a stream by running a SAX parse with one of
 * this package's root handlers. getInstance returns a single instance that is created on first
 * use. Each call builds its own parser with external general and parameter entities turned off. It
 * then gives the parser's XMLReader to the handler, so nested handlers can swap themselves in
 * during the parse, and returns whatever the handler collected.
 */
package com.icbc.ctp.core.reader;

import com.icbc.ctp.core.model.OperationDefinition;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * 操作读取器
 */
public class OperationXmlReader implements IOperationXmlReader{

	private static OperationXmlReader opReader = null;//自己唯一实例
	
	/**
	 * 私有构造函数
	 */
	private OperationXmlReader()
	{
		
	}
	
	public static OperationXmlReader getInstance()
	{
		// The instance is created on the first call and the same one is returned afterwards.
		if(opReader == null)
		{
			opReader = new OperationXmlReader();
		}
		return opReader;
	}
	
	@Override
	public OperationDefinition readDefinition(String url) throws ParserConfigurationException, SAXException, IOException {
		//创建xml解析器，不解析外部实体
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Turning off both features keeps the parser from loading entity content declared to come
		// from outside the document.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		
		File file = new File(url);
		// The file extension picks the handler: ".opg" and ".eventflow" use OperationXmlHander,
		// ".op" uses CTEOperationXmlHandler, and any other extension, such as "a.xml", returns
		// null without parsing.
		if(url.endsWith(".opg") ||url.endsWith(".eventflow")){
			
			// With a null parent, the operation's closing tag notifies nobody, and the result is
			// read back after parse returns.
			OperationXmlHander opHandler = new OperationXmlHander();
			
			//设置op解析处理器
			opHandler.setParser(parser.getXMLReader(), null, null, null);
			
			//解析xml文件
			parser.parse(file, opHandler);
			
			//返回op定义
			return opHandler.getOperationDefinition();
		}else if(url.endsWith(".op")){
			
			CTEOperationXmlHandler opHandler = new CTEOperationXmlHandler();
			
			//设置op解析处理器
			opHandler.setParser(parser.getXMLReader(), null, null, null);
			
			//解析xml文件
			parser.parse(file, opHandler);
			
			//返回op定义
			return opHandler.getCTEOperationDefinition();
		}
		
		return null;
	}

	@Override
	public OperationDefinition readDefinition(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		//创建xml解析器，不解析外部实体
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		
		//创建op解析处理器
		OperationXmlHander opHandler = new OperationXmlHander();
		
		//设置op解析处理器
		opHandler.setParser(parser.getXMLReader(), null, null, null);
		
		//解析xml文件
		parser.parse(is, opHandler);
		
		// The stream variant always uses OperationXmlHander, whatever the content format, and
		// yields null if no operation element was seen.
		return opHandler.getOperationDefinition();
	}
	
	@Override
	public String toString()
	{
		StringBuilder info = new StringBuilder();
		// The text is fixed and does not depend on any state.
		info.append("OperationXmlReader 加载成功！");
		
		return info.toString();
	}
	
}
