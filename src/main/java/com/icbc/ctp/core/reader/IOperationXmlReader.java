package com.icbc.ctp.core.reader;

import com.icbc.ctp.core.IDefinitionReader;
import com.icbc.ctp.core.model.OperationDefinition;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * @desc IOperationXmlReader.java. Operation定义文件读取类
 *
 */
public interface IOperationXmlReader extends IDefinitionReader{
	/**
	 * @param url 系统路径
	 */
	public OperationDefinition readDefinition(String url) throws ParserConfigurationException, SAXException, IOException;
	
	/**
	 * @param is 文件输入流
	 */
	public OperationDefinition readDefinition(InputStream is) throws ParserConfigurationException, SAXException, IOException;
}
