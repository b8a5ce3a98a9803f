/*
 * Runs before login and returns at once when UserRepeatControlServices limits clients. Otherwise
 * it takes the incoming userId and scans every session in the session manager's table. Each
 * session whose user id equals the incoming one and is not yet flagged gets userRepeatSignOffFlag
 * set to "1". SessionDbCheckerHandler later rejects and removes sessions flagged this way. All
 * exceptions are swallowed, so login continues even if the scan fails.
 */
package com.icbc.ctp.user.control.handlers;

import com.icbc.cte.base.Context;
import com.icbc.ctp.channel.IChannelHandler;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.IChannelSession;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.channel.session.ISessionManager;
import com.icbc.ctp.core.IChannelContext;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.user.control.services.UserRepeatControlServices;

import java.util.Map;

@SuppressWarnings("unchecked")
public class UserDbRepeatBeforeHandler  implements IChannelHandler {

	private static final String HANDLER_NAME = "UserDbRepeatBeforeHandler";
	private boolean isOldLogon = false;   //是否考虑旧式包头格式的标识
	private ISessionManager sessionManager = null;
	@Override
	public String getHandlerName() {
		return HANDLER_NAME;
	}

	@Override
	public void handleRequest(IChannelRequest request, IChannelResponse response)
			throws HandlerException {
		//取得是否限制终端登录标识，如无限制，则查找session,否则跳过不做处理
		if(UserRepeatControlServices.getInstance().getLimitClient())return;
	    // A null sessionManager throws a NullPointerException that the catch swallows, so marking
	    // silently does not happen.
	    IChannelContext context = request.getChannelContext();      
        try{
        	String userId = null;
        	//使用老式包头时从reqCtx中取userId
        	if(!isOldLogon||!(context.get("reqCtx") instanceof Context)){
            	userId = (String) context.get("userId");           		
        	}else{
            	userId = (String)((Context)context.get("reqCtx")).getValueAt("userId");
        	}        		
            // A request with no user id skips the scan entirely.
            if (userId != null) {
    			Map<String, IChannelSession>  sessionMap = sessionManager.getSessionTable();
    			String sessionUserId = null;
    			IContext sesscontext = null;
    			//查找所有的sessionTable,查看userId是否相同
    			for (IChannelSession channelSession : sessionMap.values()) {
    				sesscontext = channelSession.getSessionContext();
    		    	// The same isOldLogon switch decides which key holds a session's user id:
    		    	// "userId" for the old format, "user.id" otherwise.
    		    	if(isOldLogon){
    	            	sessionUserId = (String) sesscontext.getValueAt("userId");
    		    	}else{
    		    		// a session with no user yet (e.g. the one just created) has no user.id
    		    		sessionUserId = sesscontext.get("user") == null ? null : (String) sesscontext.getValueAt("user.id");
    		    	}
    	            //如何新登陆和原来的sessionuserid相同，并且之前sessionuserid没有设置标识字段userRepeatSignOffFlag
    				if(userId.equals(sessionUserId) && (sesscontext.get("userRepeatSignOffFlag") == null)){
    					// Every matching session is flagged, not only the first, so a user with
    					// several earlier sessions loses them all. Sessions already flagged are
    					// left as they are.
    					sesscontext.put("userRepeatSignOffFlag","1");
    				}
    			}
            }        
        }catch(Exception e){
			//不做处理
		} 
	}

	public void setSessionManager(ISessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public void setOldLogon(String oldLogon) {
		try{
			// Only "true", in any letter case, turns the old format on; null or other text gives
			// false.
			isOldLogon = Boolean.valueOf(oldLogon);
		}catch(Exception e){
			//忽略
		}
	}


}
