/*
 * Extends session creation by replacing the new session's context after the base handler has run.
 * It reads the session id from "sessCtx.dse_sessionId" and fetches that session from the inherited
 * sessionManager. If CTEConstance holds session data, that data is merged into the session
 * context, converted to the com.icbc.cte.base.Context form. The result is set on the channel
 * context, and browser details are written to the browser log. addSessionField seeds the id, token
 * and language fields of each session.
 */
package com.icbc.ctp.channel.handlers;

import com.icbc.cte.base.CTEConstance;
import com.icbc.cte.base.KeyedCollection;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.IChannelSession;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.channel.http.HttpChannelRequest;
import com.icbc.ctp.channel.session.GenericSession;
import com.icbc.ctp.channel.util.BrowserTool;
import com.icbc.ctp.core.IChannelContext;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;
import com.icbc.ctp.core.impl.Context;

import java.util.Locale;

public class UpdateSessionCreatorHandler extends SessionCreatorHandler{
	private static Log bLogger = LogFactory.getBrowserLog();
	/**
	 * Prefix for error messages and the value shown by toString.
	 */
	public String HANDLER_NAME = "UpdateSessionCreatorHandler";
	
	/* (non-Javadoc)
	 * @see com.icbc.ctp.channel.handlers.SessionCreatorHandler#handleRequest(com.icbc.ctp.channel.IChannelRequest, com.icbc.ctp.channel.IChannelResponse)
	 */
	@Override
	public void handleRequest(IChannelRequest request, IChannelResponse response) 
	    throws HandlerException {
		
		// The base handling runs first, so the lookups below see the context as
		// SessionCreatorHandler leaves it.
		super.handleRequest(request, response);
		//更新sessionId
		IChannelContext context = request.getChannelContext();
		Object sessionId;
		try {
			// Failure to evaluate this path is rethrown as channel4ctp-0033.
			sessionId = context.getValueAt("sessCtx.dse_sessionId");
		} catch (Exception e1) {
			throw new HandlerException("channel4ctp-0033", HANDLER_NAME + "An error has happen:get session id fail.",
					   e1, new Object[]{HANDLER_NAME});
		}
		
		GenericSession session =
			(GenericSession) sessionManager.getSession(sessionId.toString());
		
		Context sessCtx = (Context) session.getSessionContext();
		
		//当原session中数据个数不为0时，修改session上下文
		if (CTEConstance.getSessData().size() != 0) {
			
			//转换成为老的session上下文
			com.icbc.cte.base.Context sessCtx1 = com.icbc.cte.base.Context.getContext(sessCtx);
			//设置原session中的数据到sessCtx中
			KeyedCollection sessionCopy;
			try {
				
				// The loop walks a clone rather than the shared CTEConstance collection; a failed
				// clone is rethrown as channel4ctp-0033.
				sessionCopy = (KeyedCollection) CTEConstance.getSessData().clone();
			
				for (String key : sessionCopy.keySet()) {
					// Existing session keys win. If the session holds Language=en and the shared
					// data holds Language=zh and Branch=X, only Branch is added.
					if (!sessCtx1.containsKey(key)) {
						sessCtx1.put(key, sessionCopy.get(key));
					}
				}
				// This assignment compiles only because com.icbc.cte.base.Context is a subtype of
				// the core Context.
				sessCtx = sessCtx1;
			} catch (CloneNotSupportedException e) {
				throw new HandlerException("channel4ctp-0033", 
						HANDLER_NAME + "An error has happen:transform sessionContext to old sessionContext fail.",
										   e, new Object[]{HANDLER_NAME});
			}
		}
		// Runs in both branches; with no shared data, the session context goes in unchanged.
		context.setSessionContext(sessCtx);
		
		
		//浏览器以及操作系统类型记录
		String logstr = "";
		String userid = "";
		try
		{
			// If the path cannot be evaluated, userid stays "" and processing continues.
			userid = (String)((com.icbc.cte.base.Context)context.get("reqCtx")).getValueAt("userId");
		}
		catch(ContextEvaluateException e)
		{

		}
				
		try
		{
			// Any failure here, including a request that is not an HttpChannelRequest, leaves
			// logstr empty.
			logstr = BrowserTool.checkBrowse(userid,(HttpChannelRequest) request);
		}
		catch (Exception e)
		{
		}
			
		if(logstr != null && !logstr.equals(""))
		{
			bLogger.info(logstr);
		}
	}

	/* (non-Javadoc)
	 * @see com.icbc.ctp.channel.handlers.SessionCreatorHandler#addSessionField(com.icbc.ctp.channel.IChannelRequest, com.icbc.ctp.channel.IChannelSession)
	 */
	@Override
	protected void addSessionField(IChannelRequest request, IChannelSession session) 
		throws HandlerException {		
		
		// All three id and token fields are overwritten on each call; SessionId and dse_sessionId
		// hold the same value.
		IContext sessCtx = session.getSessionContext();
		
		String sessionId = session.getId();
		
		sessCtx.put("dse_sessionId" , sessionId);
		sessCtx.put("SessionId" , sessionId);
		sessCtx.put("_token" , "0");
		// Blank counts as missing. The fallbacks are the request parameter, then the request
		// locale, then the JVM default, for example "en_US".
		String locale = request.getParameter("Language");
		if (locale == null || locale.trim().length() == 0) {
			locale = request.getLocale();
		}
		if (locale == null || locale.trim().length() == 0) {
			locale = Locale.getDefault().toString();
		}
		sessCtx.put("Language", locale);		
	}
	
	public String toString() {
		StringBuilder info = new StringBuilder();
		info.append("Load success!").
		append(" HANDLER_NAME=").append(HANDLER_NAME);
		return info.toString();
	}	
}
