/*
 * Sends one GET request for each ItemBean in itemList to the servlet on that item's server,
 * passing its sessionId and userId along with limitClient=true. A failure on one item is printed
 * and skipped, so the remaining items are still called. The step returns 0 after the loop,
 * whatever the results were.
 */
package com.icbc.ctp.user.control.opstep;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Input;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.user.control.bean.ItemBean;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 调用踢用户链接url（访问servlet），让上一个登录用户退出系统
 */
@Input(name = { "itemList", "webContext", "servletName" }, type = { "List" ,"String", "String" }, description = { "服务器ip",
		"服务器端口", "web项目上下文根", "servletName","sessionId" }, isVariable = { true, true, true, true, true }, mustInput = {
		true, true, true, true ,true})
public class CallUserSessionOutUrlOpStep_limitClient extends OperationStep {
	@Override
	protected int execute(IContext context) throws TranFailException {
		List<ItemBean> itemList = (List<ItemBean>) getInputValue(context,"itemList");
		String webContext = (String) getInputValue(context, "webContext");
		String servletName = (String) getInputValue(context, "servletName");
		int timeout = 1000;
		// Makes webContext start and end with a slash, so "app" becomes "/app/". A null webContext
		// or itemList throws out of execute instead of returning a code.
		if (!webContext.startsWith("/")) {
			webContext = "/" + webContext;
		}
		if (!webContext.endsWith("/")) {
			webContext = webContext + "/";
		}
		String httpUrl = null;
		// Each item gets its own connection, which is opened and closed within the same iteration.
		for(ItemBean item : itemList){
			httpUrl = "http://" + item.getServerip() + ":" + item.getServerport() + webContext + servletName + "?sessionId=" + item.getSessionid()
					+ "&userId=" + item.getUserid() + "&limitClient=true";
			URL aURL = null;
			HttpURLConnection urlConnection = null;
			try {
				aURL = new URL(httpUrl);

				urlConnection = (HttpURLConnection) aURL.openConnection();
				urlConnection.setConnectTimeout(timeout);
				urlConnection.setReadTimeout(timeout);

				urlConnection.connect();
				// Reading the response code forces the request to be sent; the code itself is
				// ignored.
				urlConnection.getResponseCode();
			} catch (Exception et) {
				et.printStackTrace();
			} finally {
				if (urlConnection != null) {
					try {
						urlConnection.disconnect();
						urlConnection = null;
					} catch (Exception ee) {
					}
				}
			}
		}
		
		return 0;

	}
}
