/*
 * Removes from the session manager every session whose stored user id equals the user id of the
 * current request. isOldLogon chooses where the ids are read. In old mode the request id comes
 * from reqCtx.userId and the session id from userId; otherwise they come from the context's userId
 * and the session's user.id. Any exception stops the scan silently, and the request continues
 * either way.
 */
package com.icbc.ctp.channel.handlers;

import com.icbc.cte.base.Context;
import com.icbc.ctp.channel.IChannelHandler;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.IChannelSession;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.channel.session.ISessionManager;
import com.icbc.ctp.core.IChannelContext;

import java.util.Map;

public class UserRepeatHandler implements IChannelHandler {
	private static final String HANDLER_NAME = "Prevent User login twice Handler";
	/**
	 * False by default; only setOldLogon changes it.
	 */
	private boolean isOldLogon = false;
	private ISessionManager sessionManager = null;
	
	public String getHandlerName() {
		return HANDLER_NAME;
	}

	public void handleRequest(IChannelRequest request, IChannelResponse response) 
	    throws HandlerException {
		IChannelContext context = request.getChannelContext();
		try
		{
			String userId = null;
			if(isOldLogon)
			{
				userId = (String)((Context)context.get("reqCtx")).getValueAt("userId");
			}
			else
			{
				userId = (String)context.get("userId");
			}
			// With no user id on the request, no session is examined.
			if(userId != null)
			{
				Map<String, IChannelSession> sessionMap = sessionManager.getSessionTable();
				String sessionUserId = null;
				// The loop walks an array copy of the sessions, so removeSession during the loop
				// does not change the collection being iterated.
				for(IChannelSession channelSession : sessionMap.values().toArray(new IChannelSession[0]))
				{
					if(isOldLogon)
					{
					    sessionUserId = (String)channelSession.getSessionContext().getValueAt("userId");
					}
					else
					{
						// a session with no user yet has no user.id
						sessionUserId = channelSession.getSessionContext().get("user") == null ? null
								: (String)channelSession.getSessionContext().getValueAt("user.id");
					}
					// userId is non-null here, so sessions whose id is null simply do not match.
					if(userId.equals(sessionUserId))
					{
						sessionManager.removeSession(channelSession);
					}
				}
			}
		}
		catch(Exception e)
		{
			
		}
	}

	public void setSessionManager(ISessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	/**
	 * Boolean.valueOf yields true only for "true" in any letter case; any other text, or null,
	 * gives false.
	 */
	public void setOldLogon(String oldLogon) {
    	try
		{
    	    isOldLogon = Boolean.valueOf(oldLogon);
		}
		catch(Exception e)
		{
			
		}
    }



	
}
