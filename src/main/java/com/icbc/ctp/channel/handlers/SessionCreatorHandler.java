/*
 * Creates and registers a new session for a request that must not carry a session id yet, then
 * fills its context with the id, a token, the client IP and the language. It also stores a
 * FlowContextUtil under "flow_context_util", which PrepareContextHandler's prepareFlowContext
 * reads to find flow data. The session context is then attached to the request's channel context,
 * so a channel context must already be set on the request. Finally, browser details are checked
 * and logged, and failures in that last step are swallowed.
 */
package com.icbc.ctp.channel.handlers;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.IChannelHandler;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.IChannelSession;
import com.icbc.ctp.channel.flow.FlowContextUtil;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.channel.http.HttpChannelRequest;
import com.icbc.ctp.channel.session.GenericSession;
import com.icbc.ctp.channel.session.ISessionManager;
import com.icbc.ctp.channel.util.BrowserTool;
import com.icbc.ctp.core.IChannelContext;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;
import com.icbc.ctp.event.IEventBroadcaster;

import java.util.Locale;

/**
 * 控制session生成
 */
public class SessionCreatorHandler implements IChannelHandler {

	private static Log logger = LogFactory
			.getCtpLog(SessionCreatorHandler.class);

	private static Log bLogger = LogFactory.getBrowserLog();

	public String HANDLER_NAME = "SessionCreatorHandler";
	
	protected ISessionManager sessionManager = null; 
	private IEventBroadcaster eventBroadcaster=null;

	public String getHandlerName() {
		return HANDLER_NAME;
	}

	public String tosString() {
		return HANDLER_NAME;
	}

	public void handleRequest(IChannelRequest request, IChannelResponse response)
			throws HandlerException {
		logger
				.debug("->channel4ctp:SessionCreatorHandler",
						"SessionCreatorHandler is running...");
		// 如果请求数据中，包含sessionId
		// 就告诉请求者，不能在新建请求中出现sessionid.
		IChannelContext context = request.getChannelContext();
		// The id is looked up in the channel context, which already holds the copied request
		// parameters, rather than read straight from the request.
		Object sessionId = context.get("dse_sessionId");

		if (sessionId != null) {
			throw new HandlerException("channel4ctp-0035", HANDLER_NAME
					+ "An error has happen:Request of session create can not "
					+ "contains session id.", new Object[] { HANDLER_NAME });
		}

		// 保证sessionManager存在
		if (this.sessionManager == null) {
			throw new HandlerException("channel4ctp-0033", HANDLER_NAME
					+ "An error has happen:sessionManager is null.",
					new Object[] { HANDLER_NAME });
		}

		// Session creation and registration run inside one block synchronized on this handler, so
		// concurrent requests through the same instance register sessions one at a time.
		GenericSession session = null;
		// 提供会话创建的同步点
		synchronized (this) {
			// 创建一个会话
			session = new GenericSession(this.sessionManager);
			// 把新创建的会话保存到会话管理器中。
			this.sessionManager.addSession(session);
		}
		// 把会话，会话ID，和客户端信息放到Session Context中
		addSessionField(request, session);
		// 放入流程数据工具类
		session.getSessionContext()
				.put("flow_context_util", new FlowContextUtil());
		// 把Session Context再把设置到Channel Context中。
		context.setSessionContext(session.getSessionContext());
		// 检查客户端浏览器信息并记录日志
		String logstr="";
		// If userId cannot be evaluated it becomes empty; any failure in the browser check,
		// including a request that is not an HttpChannelRequest, leaves nothing to log.
		String userid="";
		try {
			userid= (String)context.getValueAt("userId");
		} catch (ContextEvaluateException e1) {
			userid="";
		}
		try{
			logstr= BrowserTool.checkBrowse(userid,(HttpChannelRequest)request);
		} catch(Exception e){
			logstr="";
		}
		if(logstr!=null && !logstr.equals("")){
			bLogger.info(logstr);
		}

	}

	/**
	 * Language is chosen from the Language parameter, then the request locale, then the JVM
	 * default; for example, with neither given it is Locale.getDefault().toString().
	 */
	protected void addSessionField(IChannelRequest request,IChannelSession session) throws HandlerException {
		IContext sessCtx = session.getSessionContext();
		String sessionId = session.getId();
		sessCtx.put("dse_sessionId", sessionId);
		// Every new session starts with a token of "0".
		sessCtx.put("_token", "0");
		
		sessCtx.put("dse_clientip", request.getClientIP());
		String locale = request.getParameter("Language");
		if (locale == null || locale.trim().length() == 0) {
			locale = request.getLocale();
		}
		if (locale == null || locale.trim().length() == 0) {
			locale = Locale.getDefault().toString();
		}
		sessCtx.put("Language", locale);
		IContext channelContext = request.getChannelContext();
		String language=null;
		try {// 使得没有输入的时候从session中获取
			language=(String) channelContext.getValueAt("Language");
		} catch (Exception e) {
			throw new HandlerException("channel4ctp-0045",
				"Get field 'Language' in channelContext fail.", e,
					new Object[] { "channelContext" });
		}
		// Copies the session language into the channel context only when that context has none, so
		// an explicit request value is kept.
		if (language == null || language.trim().length() == 0)
			try {
				channelContext.setValueAt("Language", sessCtx.get("Language"));
			} catch (Exception e) {
				throw new HandlerException("channel4ctp-0047",
					"Put field 'language' into channelContext fail.", e,
					new Object[] { "channelContext" });
		}
		
		
	}

	/**
	 * Getter method for property <tt>sessionManager</tt>.
	 * 
	 * @return property value of sessionManager
	 */
	public ISessionManager getSessionManager() {
		return sessionManager;
	}

	/**
	 * @param sessionManager
	 *            value to be assigned to property sessionManager
	 */
	public void setSessionManager(ISessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}
	
	/**
	 * Getter method for property <tt>broadcaster</tt>.
	 * 
	 * @return property value of broadcaster
	 */
	public IEventBroadcaster getBroadcaster() {
		return eventBroadcaster;
	}

	/**
	 * Setter method for property <tt>broadcaster</tt>.
	 * 
	 * @param eventBroadcaster
	 *            value to be assigned to property broadcaster
	 */
	public void setBroadcaster(IEventBroadcaster eventBroadcaster) {
		this.eventBroadcaster = eventBroadcaster;
	}


	
	public String toString(){
		return HANDLER_NAME;
	}

}
