/*
 * Runs after the operation and puts a return viewer into the channel context. It reads the reply
 * page and response type from the context, or from a reqCtx map, and builds the viewer with the
 * matching factory from a fixed table. The table is filled once in the static block and only read
 * afterwards.
 */
package com.icbc.cte.update.handler;

import com.icbc.cte.base.CTPKey;
import com.icbc.cte.base.TranFailException;
import com.icbc.cte.update.vfactory.ChartViewerFactory;
import com.icbc.cte.update.vfactory.IViewerFactory;
import com.icbc.cte.update.vfactory.JsonViewerFactory;
import com.icbc.cte.update.vfactory.JspViewerFactory;
import com.icbc.cte.update.vfactory.TextViewerFactory;
import com.icbc.ctp.channel.IChannel;
import com.icbc.ctp.channel.IChannelHandler;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.core.IChannelContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 按应答页面选择视图：操作执行后，由上下文（或兼容模式的reqCtx）中的dse_replyPage和respType
 * （jsp、text、json、chart，缺省为jsp）经相应的视图工厂生成return_viewer。
 * 已有return_viewer或没有应答页面时不做处理。
 */
public class UpdateViewerHandler implements IChannelHandler {

	public static final String REPLY_PAGE = "dse_replyPage";

	private static final Map<String, IViewerFactory> FACTORIES = new HashMap<String, IViewerFactory>();
	static {
		FACTORIES.put("jsp", new JspViewerFactory());
		FACTORIES.put("text", new TextViewerFactory());
		FACTORIES.put("json", new JsonViewerFactory());
		FACTORIES.put("chart", new ChartViewerFactory());
	}

	public String getHandlerName() {
		return "Update Viewer Handler";
	}

	public void handleRequest(IChannelRequest request, IChannelResponse response) throws HandlerException {
		IChannelContext context = request.getChannelContext();
		// A viewer already placed by an earlier step is kept as it is.
		if (context == null || context.get(IChannel.RETURN_VIEWER) != null) {
			return;
		}
		String page = getValue(context, REPLY_PAGE);
		// A blank page such as "  " counts as absent, so no viewer is created.
		if (page == null || page.trim().length() == 0) {
			return;
		}
		String type = getValue(context, CTPKey.RESPTYPE);
		// Type " JSON " becomes "json". A missing type uses the jsp factory.
		IViewerFactory factory = FACTORIES.get(type == null ? "jsp" : type.trim().toLowerCase());
		// An unlisted type such as "xml" fails the request with code update4ctp-0008, and its
		// value is passed as the message argument.
		if (factory == null) {
			throw new HandlerException("update4ctp-0008", getHandlerName() + ": unknown respType [" + type + "]",
					new Object[] { type });
		}
		try {
			context.put(IChannel.RETURN_VIEWER, factory.processViewer(context, page));
		} catch (TranFailException e) {
			// Factory failures are wrapped with code update4ctp-0009, keeping the original
			// exception as the cause.
			throw new HandlerException("update4ctp-0009", getHandlerName() + ": create viewer for [" + page
					+ "] error", e);
		}
	}

	/**
	 * 先取上下文中的值，其次取兼容模式的reqCtx中的值
	 */
	private String getValue(IChannelContext context, String key) {
		Object value = context.get(key);
		// reqCtx is consulted only when the top-level value is null and reqCtx is a Map. Otherwise
		// null is returned.
		if (value == null && context.get("reqCtx") instanceof Map) {
			value = ((Map<?, ?>) context.get("reqCtx")).get(key);
		}
		return value == null ? null : value.toString();
	}
}
