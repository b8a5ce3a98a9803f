/*
 * HTTP entry point for the common event service. The request body is parsed as XML, the first
 * registered invoker that accepts it runs, and its bytes are written back as an octet-stream. A
 * null or empty result becomes a fixed placeholder text. Any failure, including the case where no
 * invoker matches, is reported as status 500 with the stack trace as the body.
 */
package com.icbc.ctp.engine.event.api.cs;

import com.icbc.ctp.utility.XmlUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

public class EventCommonServiceHttpServlet extends HttpServlet {
	private static final long serialVersionUID = -4848636037885319159L;
	
	public static final String SERVLET_URL = "/common.event";

	@Override
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		OutputStream out = null;
		response.setContentType("application/octet-stream");
		try{
			out = response.getOutputStream();
			
			Document doc = XmlUtil.parseStream(request.getInputStream());
			IEventCommonServiceInvoker invoker = EventCommonServiceInvokerManager.getInstance().getInvoker(doc);
			
			byte[] result = invoker.invoke(doc);
			
			if(result == null || result.length == 0){
				result = "No result!".getBytes();
			}
			
			response.setContentLength(result.length);
			out.write(result);
			out.flush();
		}catch(Throwable e){
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			byte[] result = sw.toString().getBytes();
			response.setContentLength(result.length);
			response.setStatus(500);
			// out is still null if getOutputStream itself failed; in that case only the status and
			// content length are set.
			if(out != null){
				out.write(result);
				out.flush();
			}
		}
	}

}
