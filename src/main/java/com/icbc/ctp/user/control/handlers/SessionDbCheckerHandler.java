/*
 * Guards a channel request by checking, in order, that it carries a non-blank dse_sessionId, that
 * a session manager was injected, that the manager returns a session for that id, and that the
 * session has no userRepeatSignOffFlag. Each failed check throws a HandlerException with its own
 * code. For a flagged session, the session is also removed from the manager before the error is
 * raised. The flag is the one UserDbRepeatBeforeHandler sets when the same user logs in again.
 */
package com.icbc.ctp.user.control.handlers;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.IChannelHandler;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.IChannelSession;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.channel.session.ISessionManager;

public class SessionDbCheckerHandler  implements IChannelHandler {

	private static Log logger = LogFactory.getCtpLog(SessionDbCheckerHandler.class);
	private static final String HANDLER_NAME = "SessionDbCheckerHandler";

	private ISessionManager sessionManager = null;


	
	@Override
	public String getHandlerName() {
		return HANDLER_NAME;
	}

	@Override
	public void handleRequest(IChannelRequest request, IChannelResponse response)
			throws HandlerException {
		
		logger.debug("->channel4ctp:SessionCheckerHandler", HANDLER_NAME + " is running...");

		
		String sessionId = request.getParameter("dse_sessionId");
		
		//session存在扫描
		
		if( null == sessionId || sessionId.trim().length() == 0){
			// An id that is only whitespace counts as missing.
			throw new HandlerException("channel4ctp-0032", "SessionDbCheckerHandler"+"An error has happen:There is no session id in request.");
		}
		
		// The manager comes only from setSessionManager; without that injection every request
		// fails here.
		if(sessionManager == null) {
			throw new HandlerException("channel4ctp-0033", "SessionDbCheckerHandler"+"An error has happen:sessionManager is null.",new Object[]{HANDLER_NAME});
		}
		
		IChannelSession session = sessionManager.getSession(sessionId);
		
		// A null session is reported as a timeout, asking the user to log in again.
		if( null == session){
			throw new HandlerException("channel4ctp-0034", "Session timeout please relogin!");
		}
		
	 	
	 	//判断该session是否被挤下来了,如果挤下来了，则抛出异常
	 	Object flag = session.getSessionContext().get("userRepeatSignOffFlag");
	 	// Any non-null value counts as the sign-off mark, not only the "1" that
	 	// UserDbRepeatBeforeHandler writes.
	 	if(flag != null ){
	 		// The session is removed before the exception is thrown, so the forced logout takes
	 		// effect even if the caller ignores the error.
	 		sessionManager.removeSession(session);
	 		throw new HandlerException("userctrl4ctp-0001","Someone of this id is already login,you are force to logout!");

	 	}

	}



	public ISessionManager getSessionManager() {
		return sessionManager;
	}

	public void setSessionManager(ISessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	@Override
	public String toString() {
        StringBuilder info = new StringBuilder();
        info.append("Load success!").append(" HANDLER_NAME=").append(HANDLER_NAME);
		return info.toString();
	}

}
