/*
 * Serves dictionary content over HTTP: GET and POST share one handler that reads type, name,
 * language and branch parameters, asks DictUtil for JSON when format is json, and prints the
 * result to the response writer.
 */
package com.icbc.ctp.dict.servlet;

import com.icbc.ctp.dict.util.DictUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 类DictServlet.java的注释
 * 数据字典Servlet
 */
public class DictServlet extends HttpServlet {

	private static final long serialVersionUID = 7430043441616424864L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		
		String jsondata = null;
		
		String format = req.getParameter("format");
		String dicttype = req.getParameter("dicttype");
		String dictname = req.getParameter("dictname");
		String dictlang = req.getParameter("dictlang");
		String branch = req.getParameter("branch");
		// A missing branch parameter is sent to DictUtil as "*".
		if (branch == null) branch = "*";
		
		if (format != null && format.equalsIgnoreCase("json")) {
			jsondata = DictUtil.getSubDictAsJson(dicttype, dictname, dictlang, branch);
			// A blank JSON string is sent as an empty array "[]"; a null result is left as it is.
			if( null != jsondata && "".equals(jsondata.trim())) jsondata = "[]";
			resp.setContentType("text/html;charset=UTF-8");
		}
		
		PrintWriter writer = resp.getWriter();
		writer.println(jsondata);
		writer.flush();
	}
}
