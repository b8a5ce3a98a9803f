/*
 * Writes a preset XML fragment to the HTTP response, wrapped in a root element. The encoding and
 * content type take defaults from their ViewerParam annotations and field initialisers. The
 * fragment is supplied through setOutXml, and both must be in place before doPresentation runs.
 * doPresentation applies the encoding to request and response, sets the content type, and prints
 * the fragment.
 */
package com.icbc.ctp.engine.processor.helper;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.IViewer;
import com.icbc.ctp.channel.annotations.ViewerParam;
import com.icbc.ctp.channel.http.HttpChannelRequest;
import com.icbc.ctp.channel.http.HttpChannelResponse;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PageStreamViewer implements IViewer {
	
	private static final Log logger = LogFactory.getLog(PageStreamViewer.class);
	
	/**
	 * ID
	 */
	private String id;
	
	/**
	 * 返回内容的字符集，默认是utf-8
	 */
	@ViewerParam(defaultValue = "utf-8")
	private String encoding = "utf-8";

	/**
	 * 返回内容的类型，默认是text/xml;charset=UTF-8
	 */
	@ViewerParam(isVariable = false, defaultValue = "text/xml;charset=UTF-8")
	private String contentType = "text/xml;charset=UTF-8";
	
	/**
	 * The XML body that doPresentation prints between the root tags.
	 */
	private String outXml;
	
	/**
	 * (non-Javadoc)
	 * @see com.icbc.ctp.channel.IViewer#doPresentation(com.icbc.ctp.channel.IChannelRequest, com.icbc.ctp.channel.IChannelResponse)
	 */
	public void doPresentation(IChannelRequest channelRequest, IChannelResponse channelResponse) throws Exception {
		// These casts require the HTTP channel classes; any other request or response type fails
		// with ClassCastException.
		HttpServletResponse response = ((HttpChannelResponse) channelResponse).getHttpResponse();
		HttpServletRequest request  = ((HttpChannelRequest) channelRequest).getHttpReqeust();
		// Per the servlet API, this only affects request parameters read after this call.
		request.setCharacterEncoding(this.getEncoding());
		response.setContentType(this.getContentType());
		// Content type and encoding are set before getWriter, because the writer's charset is
		// fixed once the writer is obtained.
		response.setCharacterEncoding(this.getEncoding());
		PrintWriter out = response.getWriter();

		out.print("<root>");
		if(logger.isDebugEnabled()){
			logger.debug(getOutXml());
		}
		// The fragment is printed as is, without escaping. A null outXml prints the text "null"
		// between the root tags.
		out.print(this.getOutXml());
		out.print("</root>");
	}

	public String getOutXml() {
		return outXml;
	}

	public void setOutXml(String outXml) {
		this.outXml = outXml;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

}
