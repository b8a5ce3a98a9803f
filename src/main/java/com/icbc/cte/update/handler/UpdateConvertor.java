/*
 * Resolves which operation a channel request targets and stores it as the request's action name
 * with ".op" appended. Sources are tried in this order: the dse_operationName parameter, then
 * operationName, then a logon operation configured per network type, then signinOp.
 */
package com.icbc.cte.update.handler;

import com.icbc.cte.base.CTEObjectNotFoundException;
import com.icbc.cte.base.Settings;
import com.icbc.ctp.channel.IChannelHandler;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;

/**
 * 根据请求参数确定操作名，并设置为请求的 action 名（操作名 + ".op"）
 */
public class UpdateConvertor implements IChannelHandler {

	/*
	 * DEFAULT_NAME
	 */
	private static final String HANDLER_NAME = "Update Convertor";
	/*
	 * 未配置登录操作时使用的默认登录操作名
	 */
	private String signinOp = "signinop";
	/**
	 * @return the HANDLER_NAME
	 */
	public String getHandlerName() {
		return HANDLER_NAME;
	}
	/**
	 * 确定操作名并设置请求的 action 名
	 * @param request
	 * @param response
	 * @throws HandlerException
	 */
	public void handleRequest(IChannelRequest request, IChannelResponse response)
			throws HandlerException {
		// 在URI参数中获取网络类型
		String reqType= request.getParameter("netType");
		// A missing netType is treated as "0", so the settings key becomes
		// "sessionCfg.logonOperation0".
		if(reqType==null){
			reqType = "0";
		}
		// 获取服务名
		String opName = request.getParameter("dse_operationName");
		// 支持传统方式
		if(opName== null || opName.equals("")){
			// An empty dse_operationName counts as missing, the same as null, so the older
			// operationName parameter is tried next.
			opName = request.getParameter("operationName");
				
		}
		// 未指定操作名时使用登录操作
		if(opName== null || opName.equals("")){
			//通过网络类型配置自动判断
			try {
				// The network type is appended to the key; netType "2" reads
				// "sessionCfg.logonOperation2". If the key is absent, signinOp is used instead.
				opName = (String) Settings.getSettings().getValueAt("sessionCfg.logonOperation" + reqType);
			} catch (CTEObjectNotFoundException e) {
				opName = signinOp;
			}
		}
		// For example, the fallback "signinop" becomes the action name "signinop.op".
		request.setActionName(opName+".op");
	}
	
	public String getSigninOp() {
		return signinOp;
	}
	/**
	 * Replaces the logon operation used when neither a parameter nor a setting supplies one.
	 */
	public void setSigninOp(String signinOP) {
		this.signinOp = signinOP;
	}
	public String toString(){
		StringBuilder info = new StringBuilder(); 
		info.append("Load success!").append(" ");
		info.append("HANDLER_NAME").append("=").append(HANDLER_NAME);
		return info.toString();
	}
	
}
