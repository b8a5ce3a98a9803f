/*
 * Builds diagnostic output for the running platform. getHtmlStatus renders an HTML status page: it
 * looks up the moduleInfoLog bean from the XML-configured context, prints a red label telling a
 * new project from an upgraded one, appends the IoC information that bean reports for the current
 * factory, then lists each runtime listener's start result from
 * IRuntimeListenerRegistry.START_MSG. getCacheInfo sorts the models held in the shared model pool
 * into page flows and everything else.
 */
package com.icbc.ctp.channel.util;

import com.icbc.ctp.channel.ModuleInfoLogger;
import com.icbc.ctp.channel.flow.impl.PageFlow;
import com.icbc.ctp.framework.resource.ext.model.IModel;
import com.icbc.ctp.framework.resource.ext.pool.IModelPool;
import com.icbc.ctp.framework.resource.impl.ModelPoolImpl;
import com.icbc.ctp.framework.runtime.ApplicationContext;
import com.icbc.ctp.framework.runtime.IRuntimeListenerRegistry;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RuntimeSystem {
	public static String getHtmlStatus(boolean isNewProject) {
		StringBuffer sb = new StringBuffer();
		sb.append("<HEAD><H1>" + "<B>CTPDEMOStartupServlet</B>" + "</H1><HR size=0.5></HEAD>");
		sb.append("<BODY>");
		try {
			try {
				Object obj = FileSystemXmlApplicationContext.get("moduleInfoLog");
				// A missing bean and a bean of another type both take the else branch, which
				// writes a message naming moduleInfoLog and ctp-modules.xml instead of the status
				// section.
				if (obj != null && obj instanceof ModuleInfoLogger) {
					sb.append("System runtime status:");
					sb.append("<BR><HR size=0.5>");
					sb.append("<p><a href='"
							+ ApplicationContext.getInstance().getWebContextPath()
							+ "/index.jsp'><b>Sign in Page...</b></a></p>");
					sb.append("<center><a href=\"index.jsp\">sign page</a></center>");
					sb.append("<pre>");
					if(isNewProject) {
						sb.append("<font color='red'>全新应用系统</font>\r\n");
					} else {
						sb.append("<font color='red'>旧平台升级后的兼容应用系统</font>\r\n");
					}
					sb.append(((ModuleInfoLogger) obj).getIocInfo(FileSystemXmlApplicationContext.getFactory()));

				} else {
					sb.append("初始化失败，未在ctp-modules.xml文件中定义moduleInfoLog模块");
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			sb.append("CTPStartupServlet init fail\r\n");
			sb.append(e);
		}
		sb.append("Runtime staterup listener error info:").append("<br>");
		// A null Throwable for a listener means it started without error; otherwise its message is
		// shown.
		for(Map.Entry<String, Throwable> e : IRuntimeListenerRegistry.START_MSG.entrySet()) {
			if(e.getValue() != null) {
				sb.append("Listener ").append(e.getKey()).append(" has error:").append(e.getValue().getMessage()).append("<br>");				
			} else {
				sb.append("Listener ").append(e.getKey()).append(" start success.").append("<br>");
			}
		}
		sb.append("</BODY></HTML>");
		return sb.toString();
	}
	
	/**
	 * Returns a map with exactly two keys: "flow" holds the PageFlow models and "op" holds every
	 * other model in the pool.
	 */
	public static Map<String, List> getCacheInfo(){
		Map<String, List> result = new HashMap<String, List>();
		List operations = new ArrayList();
		List pageflows = new ArrayList<>();
		
		// The lists go into the map before they are filled; the loop below adds to these same
		// references.
		result.put("flow", pageflows);
		result.put("op", operations);
		
		// The cast requires the pool singleton to be a ModelPoolImpl; any other implementation
		// throws ClassCastException.
		ModelPoolImpl pool = (ModelPoolImpl)IModelPool.INSTANCE;
		Iterator iterator = pool.getModels().values().iterator();
		while(iterator.hasNext()) {
			IModel model = (IModel) iterator.next();
			if(model instanceof PageFlow) {
				pageflows.add(model);//缓存pageflow
			}else {
				operations.add(model);//缓存opeartion
			}
		}
		return result;
	}

}
