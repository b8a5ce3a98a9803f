/*
 * Presents a request by dispatching it to a JSP: normally the configured pageName, or the
 * configured error page when the channel context holds a CTEException. The channel context is
 * exposed to the JSP as the request attribute "context". The request is forwarded, or included
 * when the request parameter pageInclude is "true". Only the HTTP channel classes are supported,
 * since the request and response are cast to them.
 */
package com.icbc.ctp.channel.viewers;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.EnvProperties;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.IViewer;
import com.icbc.ctp.channel.annotations.ViewerParam;
import com.icbc.ctp.channel.http.HttpChannelRequest;
import com.icbc.ctp.channel.http.HttpChannelResponse;
import com.icbc.ctp.core.IChannelContext;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JspViewer implements IViewer {
	private String id = null;
	private static Log debugLog = LogFactory.getDebugLog();
	@ViewerParam(isVariable = false)
	private String pageName = null;

	@Override
	public void doPresentation(IChannelRequest channelRequest, IChannelResponse channelResponse) throws Exception {
		// With no page configured the viewer writes nothing and returns.
		if (pageName == null) {
			return;
		}
		String page = pageName;
		IChannelContext channelCtx = channelRequest.getChannelContext();
		HttpServletRequest request = ((HttpChannelRequest) channelRequest).getHttpReqeust();
		// 错误页面展示
		if (null != channelCtx.getValueAt("CTEException")) {
			try {
				String errPage = EnvProperties.getInstance().get("error.page");
				if (errPage != null && !"".equals(errPage)) {
					// 排除部分发置型的Operation
					String filter = EnvProperties.getInstance().get("error.page.exclude");
					// The error page is skipped when pageName contains the exclude filter. For
					// example, a filter "Async" keeps "AsyncQuery.jsp" as the target. An empty or
					// missing filter excludes nothing.
					if (filter == null || filter.length() == 0 || !pageName.contains(filter)) {
						//兼容处理，旧平台的operation仍走旧逻辑
						boolean isOldOperation = false;
						// A non-null "old_operation" entry in the context keeps the original page,
						// whatever the error settings are.
						if(channelCtx.get("old_operation") != null) {
							isOldOperation = true;
						}
						if(!isOldOperation) {
							page = errPage;
						}
					}
				}
			} catch (Exception e) {
			}
		}

		request.setAttribute("context", channelCtx);

		// 页面前面添加/
		if(page.charAt(0) != '/') {
			page = "/" + page;
		}
		
		if (debugLog.isDebugEnabled()) {
			debugLog.debug("->debug", "present pageName＝" + page);
		}

		RequestDispatcher dispatcher = request.getRequestDispatcher(page);
		HttpServletResponse response = ((HttpChannelResponse) channelResponse).getHttpResponse();

		String includeMode = "false";
		// The comparison ignores case, so "TRUE" also includes. A missing parameter, or any other
		// value, forwards.
		if ((includeMode = channelRequest.getParameter("pageInclude")) != null && "true".equalsIgnoreCase(includeMode)) {
			dispatcher.include(request, response);
		} else {
			dispatcher.forward(request, response);
		}

	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	@Override
	public String toString() {
		StringBuilder info = new StringBuilder();
		info.append("Load success!");
		info.append(" pageName=").append(pageName);
		return info.toString();
	}
}
