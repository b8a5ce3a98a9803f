/*
 * Runs after login for a request whose session context holds a dse_sessionId. It stores the client
 * address in that session and, when UserRepeatControlServices limits clients, registers the user
 * and session pair. It then fills a new context with the user id, the configured server settings,
 * the session id and the client address, and runs the operation named by opName from opFactory.
 * Every failure is logged and never thrown, so the request goes on whether or not the operation
 * ran. The operation is closed in finally.
 */
package com.icbc.ctp.user.control.handlers;

import com.icbc.cte.base.Context;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.IChannelHandler;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.channel.http.HttpChannelRequest;
import com.icbc.ctp.channel.session.ISessionManager;
import com.icbc.ctp.channel.session.SessionManager;
import com.icbc.ctp.core.IChannelContext;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.user.control.services.UserRepeatControlServices;

public class UserDbRepeatAfterHandler  implements IChannelHandler {

	private static Log ctpLog = LogFactory.getCtpLog();
	private OpAssemblyFactory opFactory;
	private String opName;
	
	/**
	 * These four setter-injected strings are copied unchanged into the operation context on every
	 * request.
	 */
	private String serverIp;
	private String serverPort;
	private String webContext;
	private String servletName;
	
	private boolean isOldLogon = false;   //是否考虑旧式包头格式的标识
	
	private ISessionManager sessionManager = null;
	
	public void setOpFactory(OpAssemblyFactory opFactory) {
		this.opFactory = opFactory;
	}

	public void setOpName(String opName) {
		this.opName = opName;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public void setServletName(String servletName) {
		this.servletName = servletName;
	}

	public void setWebContext(String webContext) {
		this.webContext = webContext;
	}
	@Override
	public String getHandlerName() {
		return "UserDbRepeatAfterHandler";
	}

	@Override
	public void handleRequest(IChannelRequest request, IChannelResponse response)
			throws HandlerException {
		Operation op = null;
		IContext ctx = null;
		IChannelContext channelCtx = null;
		String userId = null;
		String sessionId = null;
		try{
			channelCtx = request.getChannelContext();
			//获取sessionid,如为空则不执行操作
			sessionId = (String)(channelCtx.getSessionContext()).getValueAt("dse_sessionId");
			// Without a session id nothing is recorded or executed; only an error is logged.
			if(sessionId != null){
				//把session添加用户ip地址
				SessionManager sm = (SessionManager)(FileSystemXmlApplicationContext.get("sessionManager"));
				sm.getSession(sessionId).getSessionContext().setValueAt("dse_clientip", getClientIp(request));
				//把userId/sessionId存入map中
				addUserid_sessionid(channelCtx);
				ctx = ContextUtil.create();
				
				//使用老式包头时从reqCtx中取userId
				if(!isOldLogon||!(channelCtx.get("reqCtx") instanceof Context)){
					// reqCtx is used only when old-format logon is on and reqCtx really is a
					// Context; otherwise the id is read from the channel context.
					userId = (String)channelCtx.getValueAt("userId");
				}else{
					userId = (String)((Context)channelCtx.get("reqCtx")).getValueAt("userId");
				}
				
				ctx.setValueAt("id", userId);
				ctx.setValueAt("serverIp", serverIp);
				ctx.setValueAt("serverPort", serverPort);
				ctx.setValueAt("servletName", servletName);
				ctx.setValueAt("webContext", webContext);
				ctx.setValueAt("sessionId", sessionId);
				ctx.setValueAt("clientIp", getClientIp(request));
				// A new operation is created for each request and closed in the finally block
				// below.
				op = opFactory.createOperation(opName);
				op.doExecute(ctx);
			}else{
				ctpLog.error("->UserDbRepeatAfterHandler", "can't excute operation: " + opName + " sessionId is null");
			}
		}catch(Exception e){
			ctpLog.error("->UserDbRepeatAfterHandler", "excute operation: " + opName + " error", e);
		}finally{
			// op is still null when the failure happened before createOperation, or when no
			// session id was found.
			if(op != null){
				try{op.close();}catch(Exception e){
					ctpLog.error("->UserDbRepeatAfterHandler", "excute operation: " + opName + " error", e);
				}
			}
		}
		
	}



	public void setOldLogon(String oldLogon) {
		try{
			// Boolean.valueOf(String) yields true only for "true" in any letter case; null or any
			// other text gives false.
			isOldLogon = Boolean.valueOf(oldLogon);
		}catch(Exception e){
			//忽略
		}
	}
	
	


	public void setSessionManager(ISessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

    private String getClientIp(IChannelRequest request){
        String ip = null;
        // The request is assumed to be an HttpChannelRequest. Other request types throw
        // ClassCastException, which handleRequest catches and logs.
        ip = ((HttpChannelRequest) request)
                .getHttpReqeust().getRemoteAddr();
        return ip;

    }
    /**
     * Registers the pair only when limiting clients is on. It reads userId with get, not
     * getValueAt as handleRequest does, and throws any lookup failure to handleRequest's catch.
     */
    private void addUserid_sessionid(IChannelContext channelCtx)throws Exception{
        // 获取控制参数
        if (UserRepeatControlServices.getInstance().getLimitClient()) {
            String sessionId = (String) (channelCtx.getSessionContext())
                    .getValueAt("dse_sessionId");
            String userId = null;
            if (!isOldLogon || !(channelCtx.get("reqCtx") instanceof Context)) {
                userId = (String) (channelCtx.get("userId"));
            } else {
                userId = (String) ((Context) channelCtx.get("reqCtx"))
                        .getValueAt("userId");
            }
            UserRepeatControlServices.getInstance().addUserid_Sessionid(userId, sessionId);
        }
    }
}
