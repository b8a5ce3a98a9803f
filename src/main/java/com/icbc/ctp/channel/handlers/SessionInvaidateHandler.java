/*
 * Removes the session named by the request's dse_sessionId from the injected session manager. A
 * missing parameter fails with code 0036, while an id the manager does not know is ignored, so a
 * repeated logout does not fail.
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

public class SessionInvaidateHandler implements IChannelHandler {

	private static Log logger = LogFactory
			.getCtpLog(SessionInvaidateHandler.class);

	/** 通过httpReq可获得sessionContext */
	private ISessionManager sessionManager = null;

	public String getHandlerName() {
		return "SessionInvaidateHandler";
	}

	/**
	 * 使请求中sessionid对应的会话失效
	 */
	public void handleRequest(IChannelRequest request,
			IChannelResponse response) throws HandlerException {
		logger.debug("->channel4ctp:SessionInvaidateHandler", "SessionInvaidateHandler is running...");
		
		String sessionId = request.getParameter("dse_sessionId");
		// Only a null id is rejected; unlike SessionCheckerHandler, an empty or blank id is passed
		// on to the lookup.
		if (sessionId == null) {
			throw new HandlerException("channel4ctp-0036",
					"SessionInvaidate has an error:can not found sessionId in request.");
		}
		
		IChannelSession session = this.sessionManager.getSession(sessionId);
		// A session that has already expired or been removed is skipped without error.
		if(session != null){
			this.sessionManager.removeSession(session);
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
		info.append("Load succes!").append(" HANDLER_NAME=").
			append(getHandlerName());
		return info.toString();
	}

}
