/*
 * Builds an HTTP URL from five context inputs and sends a GET request to the named servlet with
 * the sessionId as a query parameter. The response code is read but not checked. The step returns
 * 0 once the request completes and -1 on any exception, including a missing input that causes a
 * NullPointerException.
 */
package com.icbc.ctp.user.control.opstep;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Input;
import com.icbc.ctp.core.impl.OperationStep;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 调用踢用户链接url（访问servlet），将之前的旧用户踢出
 */
@Input(name={"serverIp","port","webContext","servletName","sessionId"},
type={"String","String","String","String","String"},
description={"服务器ip","服务器端口","web项目上下文根","servletName","sessionId"},
isVariable={true,true,true,true,true},
mustInput={true,true,true,true,true})
public class CallUserSessionOutUrlOpStep extends OperationStep {
	@Override
	protected int execute(IContext context) throws TranFailException {
		String httpUrl = null;
		String ip = null;
		String port = null;
		String sessionId = null;
		String webContext = null;
		String servletName = null;
		// The one-second limit applies to both connecting and reading.
		int timeout = 1000;
		URL aURL = null;
		HttpURLConnection urlConnection = null;
		try {


			ip = (String) getInputValue(context, "serverIp");
			port = (String) getInputValue(context, "port");
			webContext = (String) getInputValue(context, "webContext");
			servletName = (String) getInputValue(context, "servletName");
			sessionId = (String) getInputValue(context, "sessionId");


			if(!webContext.startsWith("/")){
				webContext = "/" + webContext;
			}
			if(!webContext.endsWith("/")){
				webContext = webContext + "/";
			}
			httpUrl = "http://"+ip+":"+port+webContext+servletName+"?sessionId="+sessionId;


			aURL = new URL(httpUrl);
			
			urlConnection = (HttpURLConnection) aURL.openConnection();
			urlConnection.setConnectTimeout(timeout);
			urlConnection.setReadTimeout(timeout);
			
			urlConnection.connect();
			// Reading the response code forces the request to be sent, so a refused connection or
			// a timeout shows up here as an exception and the step returns -1.
			urlConnection.getResponseCode();
			return 0;

		} catch (Exception et) {
			return -1;
		} finally {
			// Disconnecting in finally runs on success and on failure.
			if (urlConnection != null) {
				try {
					urlConnection.disconnect();
					urlConnection = null;
				} catch (Exception ee) {
				}
			}
		}
	}
}
