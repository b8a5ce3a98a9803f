/*
 * Swaps the registrations of two DataSource modules named by the resource1 and resource2 request
 * parameters and reports the outcome as plain text; GET behaves like POST.
 */
package com.icbc.ctp.channel.http;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

public class DBSwitchServlet extends HttpServlet{

	private static final long serialVersionUID = 1L;
	
	private static Log logger = LogFactory.getCtpLog();

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
	                                                                              IOException{
		this.doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
	                                                                               throws ServletException,
	                                                                               IOException{
		boolean flag = false;
		String name1 = request.getParameter("resource1");
		String name2 = request.getParameter("resource2");
		flag = this.switchResource(name1,name2);
		// 参数原样回显，按纯文本输出
		response.setContentType("text/plain");
		response.getWriter().write("switch "+name1+" and "+name2+" :"+(flag?"success":"false"));
	}

	/**
	 * 切换两个模块实例的引用，两个模块都必须是DataSource.
	 */
	private boolean switchResource(String name1,String name2){
		// Both names must map to DataSource objects in the map returned by getSingletons, and then
		// their entries are exchanged so that each name points to the other's object. A missing
		// name, a value that is not a DataSource, or any exception (which is logged) gives false.
		try{
			Map<String,Object> objects = FileSystemXmlApplicationContext.getFactory().getSingletons();
			Object o1 = objects.get(name1);
			Object o2 = objects.get(name2);
			
			if(o1 instanceof DataSource && o2 instanceof DataSource){
				objects.put(name1,o2);
				objects.put(name2,o1);
				return true;
			}
		}catch(Exception e){
			logger.error("DBSwitchServlet",e);
		}
		return false;
	}
	
	
}
