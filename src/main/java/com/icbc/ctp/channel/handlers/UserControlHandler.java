/*
 * Refuses a request when the session manager reports more sessions than onlineNum allows;
 * otherwise it returns with no effect. sessionManager must be set through its setter before the
 * first request.
 */
package com.icbc.ctp.channel.handlers;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.IChannelHandler;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.channel.session.ISessionManager;

public class UserControlHandler implements IChannelHandler {
	private static Log logger = LogFactory.getCtpLog(UserControlHandler.class);
	private static final String HANDLER_NAME = "UserControlHandler";
	private ISessionManager sessionManager = null;
	/**
	 * Maximum allowed session count, default 10000; it is configured as a string through
	 * setOnlineNum.
	 */
	private int onlineNum = 10000;
	/* (non-Javadoc)
	 * @see com.icbc.ctp.channel.IChannelHandler#getHandlerName()
	 */
	public String getHandlerName() {
		return HANDLER_NAME;
	}

	/* (non-Javadoc)
	 * @see com.icbc.ctp.channel.IChannelHandler#handleRequest(com.icbc.ctp.channel.IChannelRequest, com.icbc.ctp.channel.IChannelResponse)
	 */
	public void handleRequest(IChannelRequest request, IChannelResponse response) 
	    throws HandlerException {
		
		// A missing session manager is reported as channel4ctp-0033 on every request.
		if(sessionManager == null)
		{
	    	throw new HandlerException("channel4ctp-0033", HANDLER_NAME +
	    			"An error has happen:sessionManager is null.", new Object[]{HANDLER_NAME});
		}
		int userNum = sessionManager.size();
		
    	//控制上线的人数，如果用户较多则拒绝
		if(userNum > onlineNum)
		{
			if(logger.isErrorEnabled())
			{
			    logger.error("->gbc:"+HANDLER_NAME,"Curren login user size:"+userNum+" is larger than "+onlineNum);
			}
	    	throw new HandlerException("channel4ctp-0055", HANDLER_NAME+"Online user over limit.", new Object[]{userNum, onlineNum});
		}
	}



	public int getOnlineNum() {
		return onlineNum;
	}

	/**
	 * Non-numeric input, such as "abc", is ignored and keeps the previous limit.
	 */
	public void setOnlineNum(String onlineNum) {
		try
		{
			this.onlineNum = Integer.parseInt(onlineNum);
		}
		catch(Exception e)
		{
			
		}
	}

    public ISessionManager getSessionManager() {
    	return sessionManager;
    }

    public void setSessionManager(ISessionManager sessionManager) {
    	this.sessionManager = sessionManager;
    }

}
