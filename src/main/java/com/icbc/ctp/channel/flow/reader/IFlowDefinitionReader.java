package com.icbc.ctp.channel.flow.reader;

import com.icbc.ctp.channel.flow.model.IFlowDefinition;
import com.icbc.ctp.core.IDefinitionReader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 定义流程解析接口
 *
 */
public interface IFlowDefinitionReader extends IDefinitionReader {

	/**
	 * 解析流程定义文件
	 * @param url 定义文件路径
	 * @return 解析后的定义
	 * @throws SAXException SAX异常
	 * @throws ParserConfigurationException 解析设置异常
	 * @throws IOException IO异常
	 */
	IFlowDefinition readDefinition(String url) throws SAXException, ParserConfigurationException,IOException;
	
	/**
	 * 解析定义文件
	 * @param is 文件输入流
	 * @return 解析后的定义
	 * @throws Exception 解析过程中会抛出的一般异常
	 */
	IFlowDefinition readDefinition(InputStream is) throws Exception;

}
