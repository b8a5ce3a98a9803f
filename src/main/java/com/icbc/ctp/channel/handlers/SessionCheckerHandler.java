/*
 * Rejects a request unless it carries a non-blank dse_sessionId that the injected session manager
 * still resolves; when it does, the handler returns without changing anything. The checks run in a
 * fixed order: a missing id fails with code 0032, a missing manager with 0033, and an unknown or
 * expired session with 0034.
 */
package com.icbc.ctp.channel.handlers;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.IChannelHandler;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.IChannelSession;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.channel.session.ISessionManager;

public class SessionCheckerHandler implements IChannelHandler {

	private static Log logger = LogFactory
	.getCtpLog(SessionCheckerHandler.class);
	
	
	private static final String HANDLER_NAME = "SessionCheckerHandler";

	/** 通过httpReq可获得sessionContext */
	private ISessionManager sessionManager = null;

	public String getHandlerName() {
		return HANDLER_NAME;
	}

	/**
	 * 校验sessionid是否存在
	 * 
	 * @param request
	 * @param response
	 * @throws HandlerException
	 */
	public void handleRequest(IChannelRequest request,
			IChannelResponse response) throws HandlerException {
		logger.debug("->channel4ctp:SessionCheckerHandler", "SessionCheckerHandler is running...");
		
		// The id is read straight from the request parameters, and an id made only of spaces
		// counts as missing.
		String sessionId = request.getParameter("dse_sessionId");
		if (sessionId == null || sessionId.trim().length() == 0) {
			throw new HandlerException("channel4ctp-0032",
					"SessionCheckerHandlerAn error has happen:There is no sessionId in request.");
		}

		if (this.sessionManager == null) {
			throw new HandlerException("channel4ctp-0033",
					"SessionCheckerHandlerAn error has happen:sessionManager is null.",
					new Object[] { HANDLER_NAME });
		}

		// A null result from the manager is reported as a session timeout, asking the user to log
		// in again.
		IChannelSession session = this.sessionManager.getSession(sessionId);
		if (session == null) {
			throw new HandlerException("channel4ctp-0034",
					"Session timeout,please relogin.");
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
	 * Setter method for property <tt>sessionManager</tt>.
	 * 
	 * @param sessionManager value to be assigned to property sessionManager
	 */
	public void setSessionManager(ISessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public String toString() {
		StringBuilder info = new StringBuilder();
		info.append("Load success!").append(" HANDLER_NAME=").
			append(HANDLER_NAME);
		return info.toString();
	}
	
}
