/*
 * Takes the action name from the request parameter action instead of the last URI segment; all
 * other request handling is inherited from CtpRequestServlet.
 */
package com.icbc.ctp.channel.http;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import javax.servlet.http.HttpServletRequest;

public class WithoutSessionServlet extends CtpRequestServlet{

	private static final long serialVersionUID = 8833624812115764505L;
	
	private static Log logger = LogFactory.getCtpLog(WithoutSessionServlet.class);
	
	/**
	 * 注意传入的参数名称为：action
	 */
	@Override
	public void setFlowcName(HttpServletRequest req,HttpChannelRequest creq){
		
		String action = "action";
		String flowcName = req.getParameter(action);

		// A missing or empty parameter is only logged, and the null or empty value is still set as
		// the action name.
		if(flowcName == null || flowcName.equals("")){
			logger.error("->channel4ctp:CtpRequestServlet","WithoutSessionServlet initial fail,can not find param name 'action',it stands for flowc name.");
		}

		creq.setActionName(flowcName);
	}
}
