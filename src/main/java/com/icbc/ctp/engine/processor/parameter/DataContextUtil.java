/*
 * Prepares the SessionContext and RequestContext elements under root/data of a request document.
 * Each one found has its children converted by ElementDataUtil and is then typed as a
 * java.util.HashMap. prepareDataByString parses the text first and turns any failure into a
 * RuntimeException; prepareDataByNode works on an already parsed node. A missing element is
 * skipped.
 */
package com.icbc.ctp.engine.processor.parameter;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.utility.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *  整理请求中的request上下文和session上下文的参数.
 */
public class DataContextUtil {
	
	private static final Log logger = LogFactory
			.getLog(DataContextUtil.class);
		
	public static void prepareDataByString(String xmlString) {
		try {
			Document document = XmlUtil.parseString(xmlString);
			buildSession(document);
			buildRequest(document);
		} catch (Exception e) {
			logger.error(e);
			throw new RuntimeException(e);
		}
	}
	
	public static void prepareDataByNode(Node node) {
		buildSession(node);
		buildRequest(node);
	}
	
	/**
	 * 对ajax请求传递的session上下文信息进行解析处理.
	 * @param node
	 */
	private static void buildSession(Node node) {
		Element paramNode = (Element)XmlUtil.findNode(node, "root/data/SessionContext");
		if (null == paramNode) {
			return;
		} 
		ElementDataUtil.convertChildrenType(paramNode);
		// Set after the children are converted, this attribute marks the element itself as a
		// HashMap.
		paramNode.setAttribute(AjaxParameterSet.PRIVATE_TYPE, "java:java.util.HashMap");
	}
	
	/**
	 * 对ajax请求传递的request上下文信息进行解析处理.
	 * @param node
	 */
	private static void buildRequest(Node node) {
		Element paramNode = (Element)XmlUtil.findNode(node, "root/data/RequestContext");
		
		if (null == paramNode) {
			return;
		} 
		ElementDataUtil.convertChildrenType(paramNode);
		paramNode.setAttribute(AjaxParameterSet.PRIVATE_TYPE, "java:java.util.HashMap");
	}
	
}
