/*
 * Parses flow definition XML with SAX, from a file path or from an input stream. Each call creates
 * a fresh parser and a root FlowXmlHandler and returns the definition that handler built. A single
 * shared instance is handed out by getInstance.
 */
package com.icbc.ctp.channel.flow.reader;

import com.icbc.ctp.channel.flow.model.IFlowDefinition;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * XML格式的定义文件解析器
 * 
 *
 */
public class FlowXmlReader implements IFlowDefinitionReader {

	/**
	 * 静态实例
	 */
	private static FlowXmlReader flowcReader;

	/**
	 * 构造函数
	 */
	protected FlowXmlReader() {
		
	}
	/**
	 * 获取FlowXmlReader的实例
	 * 
	 * @return FlowXmlReader的实例
	 */
	public static FlowXmlReader getInstance() {
		// The instance is created lazily on the first call and reused afterwards.
		if (flowcReader == null) {
			flowcReader = new FlowXmlReader();
		}
		return flowcReader;
	}

	/**
	 * 创建不解析外部实体的SAX解析器
	 */
	private static SAXParser createParser() throws SAXException, ParserConfigurationException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return factory.newSAXParser();
	}
	
	@Override
	public IFlowDefinition readDefinition(String url) throws SAXException, ParserConfigurationException,IOException {
		SAXParser parser = createParser();
		// The argument is used as a file system path, not resolved as a URL.
		File file = new File(url);
		
		FlowXmlHandler flowHandler = new FlowXmlHandler();
		// A null parent and a null element name mark the handler as the root, so it never reports
		// upward.
		flowHandler.setParser(parser.getXMLReader(), null, null, null);
		parser.parse(file, flowHandler);
		
		return flowHandler.getFlowDefinition();	
	}


	@Override
	public  IFlowDefinition readDefinition(InputStream is) throws Exception {
		SAXParser parser = createParser();

		FlowXmlHandler flowHandler = new FlowXmlHandler();
		flowHandler.setParser(parser.getXMLReader(), null, null, null);
		// The stream is not closed here; the caller owns it.
		parser.parse(is, flowHandler);
		
		return flowHandler.getFlowDefinition();	
	}
	/* (非 Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder info = new StringBuilder();
		info.append("FlowXmlReader 加载成功！");
		return info.toString();
	}

}
