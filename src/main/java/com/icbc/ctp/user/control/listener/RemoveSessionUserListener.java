/*
 * Removes a destroyed session's id from the user-to-session-ids table held by the
 * UserRepeatControlServices singleton, and drops the user's key once its list is empty. Only
 * onSessionDestroyed does any work; the created and overtime callbacks are empty. The user id is
 * read from the session context under one of two keys, and isOldLogon, set from a string through
 * setOldLogon, decides which key is tried first.
 */
package com.icbc.ctp.user.control.listener;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.IChannelSession;
import com.icbc.ctp.channel.event.IChannelSessionEvent;
import com.icbc.ctp.channel.event.impl.AbstractChannelSessionListener;
import com.icbc.ctp.channel.session.SessionManager;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.user.control.services.UserRepeatControlServices;

import java.util.Hashtable;
import java.util.List;

/**
 * 移除session用户,监听session的destroy事件
 */
public class RemoveSessionUserListener extends AbstractChannelSessionListener {
	private static Log ctpLog = LogFactory.getCtpLog(SessionManager.class);
	/**
	 * userId是否用旧的，默认false
	 */
	private boolean isOldLogon = false;


	@Override
	public String getEventListenerName() {
		return "RemoveSessionUserListener";
	}

	@Override
	public void onSessionCreated(IChannelSessionEvent event)
			throws EventHandledException {
	}

	@Override
	public void onSessionDestroyed(IChannelSessionEvent event)
			throws EventHandledException {
		IChannelSession session = event.getSession();
		Hashtable<String, List<String>> user_sessionid = UserRepeatControlServices
				.getInstance().getUser_sessionid();
		String sessionUserId = null;
		try {
			// Each branch tries one key and falls back to the other only when the first read
			// throws; a plain null result does not trigger the fallback.
			if (isOldLogon) {
				try {
					sessionUserId = (String) session.getSessionContext()
							.getValueAt("userId");
				} catch (Exception e) {
					sessionUserId = (String) session.getSessionContext()
							.getValueAt("user.id");
				}
			} else {
				try {
					sessionUserId = (String) session.getSessionContext()
							.getValueAt("user.id");
				} catch (Exception e) {
					sessionUserId = (String) session.getSessionContext()
							.getValueAt("userId");
				}
			}

			// Nothing happens unless the table exists, an id was found and that id has an entry.
			if (null != user_sessionid && null != sessionUserId
					&& user_sessionid.containsKey(sessionUserId)) {
				user_sessionid.get(sessionUserId).remove(session.getId());
				// Dropping the key when its list becomes empty keeps empty lists out of the table.
				if (user_sessionid.get(sessionUserId).size() == 0) {
					user_sessionid.remove(sessionUserId);
				}
			}
		} catch (Exception e) {
			// Any failure, including both key reads throwing, is logged here and not rethrown.
			ctpLog.error("->RemoveSessionUserListener::",
					"Get userid from sessionContext fail.", e);
		}
	}

	@Override
	public void onSessionOvertime(IChannelSessionEvent event)
			throws EventHandledException {
	}

	/**
	 * 是否用旧userId
	 * 
	 * @param oldLogon
	 *            ture:旧userId;false:新userId
	 */
	public void setOldLogon(String oldLogon) {
		try {
			// Boolean.valueOf gives true only for "true" in any letter case, and false for null or
			// any other text.
			this.isOldLogon = Boolean.valueOf(oldLogon);
		} catch (Exception e) {
		}
	}

}
