/*
 * Keeps a per-user table of session ids and marks sessions for sign-off by putting "1" under
 * USER_REPEAT_SIGNOFF_FLAG in their session context. The one shared instance comes from
 * getInstance, and setSessionManager must be called before addSessionSignOffFlag is used.
 * addUserid_Sessionid fills the table that addSessionSignOffFlag_limitClient later walks, flagging
 * each of a user's sessions except those whose client IP matches its second argument.
 */
package com.icbc.ctp.user.control.services;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.IChannelSession;
import com.icbc.ctp.channel.session.ISessionManager;
import com.icbc.ctp.channel.session.SessionManager;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.user.control.bean.ItemBean;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 用户重复登陆服务
 */
public class UserRepeatControlServices {

	public static final String USER_REPEAT_SIGNOFF_FLAG="userRepeatSignOffFlag";

	private static UserRepeatControlServices instance;

	private ISessionManager sessionManager;

	private boolean limitClient = false;

	/**
	 * Values are Vectors created by addUserid_Sessionid, which the cast in
	 * addSessionSignOffFlag_limitClient relies on; registering the same session id twice stores it
	 * twice.
	 */
	private Hashtable<String, List<String>> user_sessionid = new Hashtable<String, List<String>>();

	private static Log ctpLog = LogFactory.getCtpLog(UserRepeatControlServices.class);

	private UserRepeatControlServices() {
	}

	public synchronized static UserRepeatControlServices getInstance() {
		if (instance == null) {
			instance = new UserRepeatControlServices();
		}
		return instance;
	}

	public boolean getLimitClient() {
		return limitClient;
	}

	public void setLimitClient(String limitClient) {
		try {
			// Boolean.valueOf gives true only for "true" in any letter case; null or any other
			// text gives false.
			this.limitClient = Boolean.valueOf(limitClient);
		} catch (Exception e) {
		}

	}


	public void setSessionManager(ISessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public void addSessionSignOffFlag(String sessionId) {
		IChannelSession context = sessionManager.getSession(sessionId);
		// When no session is found for the id, nothing is flagged.
		if (context != null)
			context.getSessionContext().put(USER_REPEAT_SIGNOFF_FLAG, "1");
	}

	public void addSessionSignOffFlags(List<Map<String, String>> list) {
		if (list != null)
			for (Map<String, String> map : list) {
				addSessionSignOffFlag(map.get("session_id"));
			}

	}

	public void addSessionSignOffFlag_limitClient(String userid,
			String Sessionid) {
		Vector<String> sessionids = (Vector<String>) user_sessionid.get(userid);
		if (sessionids != null) {
			Enumeration<String> sessionEntrys = sessionids.elements();
			while (sessionEntrys.hasMoreElements()) {
				String sessionid = sessionEntrys.nextElement();
				try {
					// Each session is looked up through the bean named "sessionManager" in the
					// container, not the injected field; a failure for one session is logged and
					// the loop moves on to the next.
					SessionManager sm = (SessionManager) FileSystemXmlApplicationContext
							.get("sessionManager");
					String clientip = (String) sm.getSession(sessionid)
							.getSessionContext().getValueAt("dse_clientip");
					if((clientip!=null) && clientip.equals(Sessionid)){
						continue;
					}else{
						addSessionSignOffFlag(sessionid);
					}

				} catch (Exception e) {
					ctpLog.error("->UserRepeatControlServices::", e);
				}

			}
		}
	}

	public void addSessionSignOffFlags_limitClient(List<ItemBean> list) {
		if (list != null)
			for (ItemBean bean : list) {
				addSessionSignOffFlag_limitClient(bean.getUserid(), bean
						.getSessionid());

			}
	}

	public Hashtable<String, List<String>> getUser_sessionid() {
		return user_sessionid;
	}

	public void addUserid_Sessionid(String userid, String sessionid) {

		// Locking the table makes check-then-put atomic, so two first logins for one user cannot
		// each create a list and lose one.
		synchronized (user_sessionid) {
			if (user_sessionid.containsKey(userid)) {
				List<String> sessionidList = user_sessionid.get(userid);
				sessionidList.add(sessionid);
			} else {
				List<String> sessionidList = new Vector<String>();
				sessionidList.add(sessionid);
				user_sessionid.put(userid, sessionidList);
			}
		}
	}

}
