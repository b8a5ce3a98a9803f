/*
 * Base for common-service invokers whose requests are parsed XML documents. accept reads the
 * root/method text and hands it to the subclass's doAccept, and invoke hands the document to
 * doInvoke. Neither lets an exception escape: accept answers false, and invoke returns the
 * exception's stack trace as bytes in place of a result.
 */
package com.icbc.ctp.engine.event.api.cs;

import com.icbc.ctp.utility.XmlUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.w3c.dom.Document;

/***
 *  事件公共服务Document对象调用器抽象类
 *
 */
public abstract class AbstractDocumentEventCommonServiceInvoker implements
		IEventCommonServiceInvoker {
	@Override
	public boolean accept(Object request) {
		if(request == null){
			return false;
		}
		if(request instanceof Document){
			try {
				return doAccept(getMethodName((Document)request), (Document)request);
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	private String getMethodName(Document doc) {
		// If the node lookup fails or yields null, the exception is caught in accept, which then
		// answers false.
		return XmlUtil.getNodeValue(XmlUtil.findNode(doc, "root/method")).trim();
	}

	/**
	 * 实际工作方法，判断是否适合此调用器处理.
	 * @param methodName 方法名。
	 * @param doc XML渲染的文档对象。
	 * @return true - 处理；false - 不处理。
	 */
	protected abstract boolean doAccept(String methodName, Document doc);
	
	@Override
	public byte[] invoke(Object request) {
		try{
			if(request == null){
				// A null request yields an empty array, which the servlet replaces with its
				// no-result text.
				return new byte[]{};
			}
			if(!(request instanceof Document)){
				throw new IllegalArgumentException("Request is not document!");
			}
			return doInvoke((Document)request);
		}catch(Exception e){
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			return sw.toString().getBytes();
		}
		
	}

	/**
	 * 调用。
	 * @param doc 文档。
	 * @return 返回字节数义。
	 */
	protected abstract byte[] doInvoke(Document doc);
}
