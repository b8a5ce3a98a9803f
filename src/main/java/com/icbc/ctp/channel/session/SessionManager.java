/*
 * Keeps a process-wide table of channel sessions keyed by id, reached through one static instance.
 * addSession stamps each session with the manager's timeout and raises a create event; getSession
 * and getSessionContext return only sessions still valid, evicting invalid ones when they are
 * looked up. A thread started by init sleeps for the check interval, then sweeps the table,
 * raising an overtime event and removing each expired session; stop ends that loop and empties the
 * table. Events are sent only when the broadcaster reports listeners for sessionListenerChain.
 */
package com.icbc.ctp.channel.session;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.IChannelSession;
import com.icbc.ctp.channel.event.impl.ChannelSessionEvent;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.event.impl.GenericEventBroadcaster;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * SESSION管理器
 */
public class SessionManager implements Runnable, ISessionManager {


	// 定义成单实例模式
	private static SessionManager INSTANCE = new SessionManager();

	private static Log ctpLog = LogFactory.getCtpLog(SessionManager.class);

	/**
	 * session表，以sessionId为键
	 */
	private Hashtable<String, IChannelSession> sessionMaps = new Hashtable<String, IChannelSession>();

	/**
	 * session超时时长
	 */
	private int timeoutInterval = 1800000;

	/**
	 * SESSION超时检查时间间隔 单位: 毫秒
	 */
	private int timeBetweenSessionCheck = 60000;

	// 退出程序标志
	private boolean isStop = false;

	// session检查线程的引用
	private Thread sessionCheckThread = null;

	public Thread getSessionCheckThread() {
		return sessionCheckThread;
	}

	/**
	 * Return the instance of session manager.
	 */
	public static SessionManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Do nothing constructor.
	 */
	private SessionManager() {
	}

	/**
	 * 启动超时SESSION检查线程
	 */
	public void init() {
		// Each call starts a new checking thread; a thread started before stops once it is no
		// longer the current one, so a stop followed by init (a restart) leaves one sweep running.
		isStop = false;
		sessionCheckThread = new Thread(this);
		sessionCheckThread.setName("session manager thread");
		sessionCheckThread.start();

	}

	public void run() {
		// 若等待时间为小于零，则不执行超时Session自动检查功能
		if (timeBetweenSessionCheck < 0)
			return;
		// The loop ends when isStop is set or init has installed a newer thread; the sleep comes
		// before each sweep, so with the default the first sweep runs 60000 ms after init.
		while (!isStop && sessionCheckThread == Thread.currentThread()) {
			try {
				Thread.sleep(timeBetweenSessionCheck);
				checkSession();
			} catch (Throwable e) {
				// Any Throwable, an interrupted sleep included, is logged and the loop waits for
				// the next period; only isStop or a newer thread ends it.
				ctpLog.info("Check session timeout interrupt,wait for next period.", e);
			}
		}
	}

	/**
	 * 停止session管理器
	 */
	public void stop() {
			// The checking thread sees isStop only after its current sleep; sessions in the
			// cleared table are neither invalidated nor reported through events.
			this.isStop = true;
			getInstance().getSessionTable().clear();
		
	}

	/**
	 * 将session对象增加到session管理器方便统一管理
	 * 
	 * @param session
	 *            channelSession对象
	 */
	public void addSession(IChannelSession session) {
		// The timeout is in milliseconds; HttpChannelSession stores it as whole seconds, so the
		// default 1800000 becomes 1800.
		session.setMaxInactiveInterval(timeoutInterval);
		// A session with an id already present replaces the earlier entry without invalidating it.
		sessionMaps.put(session.getId(), session);

		if (GenericEventBroadcaster.getInstance().isBroadCastForEvent("sessionListenerChain")) {
			ChannelSessionEvent event = new ChannelSessionEvent("sessionCreateEventType", session);

			try {
				GenericEventBroadcaster.getInstance().broadcastEvent(event);
			} catch (EventHandledException e) {
				// A failed create event is only logged; the session stays registered.
				ctpLog.error("->SessionManager:addSession", "Dispatch Sesion[" + session.getId() + "] event fail.", e);
			}
		}
	}

	/**
	 * 根据sessionId获取session对象
	 * 
	 * @param sessionId
	 *            session标识
	 * @return channelSession对象
	 */
	public IChannelSession getSession(String sessionId) {
		// Hashtable.get throws NullPointerException for a null id.
		IChannelSession session = (IChannelSession) sessionMaps.get(sessionId);
		if (session == null) {
			return null;
		}

		if (session.isValid()) {
			// setLastAccessTime does nothing in HttpChannelSession, so there the access time is
			// whatever the servlet session records.
			session.setLastAccessTime(System.currentTimeMillis());
			return session;
		} else {
			// An expired session is removed, with its destroy event and invalidation, and null is
			// returned just as for an unknown id.
			removeSession(session);
			ctpLog.error("->SessionManager:getSession", "Session is invalid,id:" + sessionId);
		}
		return null;

	}
	
	// 获取session剩余存留时间（毫秒）
	public long getSessionTimeoutRemaining(String sessionId)  {
		
		long remain = 0;
		
		IChannelSession session = (IChannelSession) sessionMaps.get(sessionId);
		if (session == null) {
			return 0;
		}

		if (session.isValid()) {
			
			// Uses the manager's timeout, not the session's: with 1800000 and a last access 600000
			// ms ago, 1200000 remains; an unknown or invalid session gives 0.
			remain = timeoutInterval - ((System.currentTimeMillis() - session.getLastAccessTime()));
			
		} 
		
		return remain;
	}

	/**
	 * 根据sessionId获取session中的context
	 * 
	 * @param sessionId
	 *            session标识
	 * @return IContext实例
	 */
	public IContext getSessionContext(String sessionId) {
		// Goes through getSession, so an expired session is evicted here as well.
		IChannelSession session = getSession(sessionId);
		if (session != null)
			return session.getSessionContext();

		return null;

	}

	/**
	 * 检查已经超时的SESSION
	 */
	private void checkSession() {
		// Enumerations from Hashtable.elements are not fail-fast, so removing sessions during the
		// walk does not throw.
		Enumeration<IChannelSession> sessionEntrys = sessionMaps.elements();

		while (sessionEntrys.hasMoreElements()) {
			IChannelSession sessionEntry = sessionEntrys.nextElement();

			int sessionInactiveTimeOut = sessionEntry.getMaxInactiveInterval();

			// 超时时长为0的session不做超时检查
			if (sessionInactiveTimeOut == 0)
				continue;

			// 检查session是否过期，若过期，则从session管理器中删除并销毁它
			if (!sessionEntry.isValid()) {
				// A timed-out session gets this overtime event and then the destroy event raised
				// inside removeSession.
				if (GenericEventBroadcaster.getInstance().isBroadCastForEvent("sessionListenerChain")) {

					try {
						ChannelSessionEvent event = new ChannelSessionEvent("sessionOvertimeEventType", sessionEntry);
						GenericEventBroadcaster.getInstance().broadcastEvent(event);
					} catch (Exception e) {
						ctpLog.error("->SessionManager:removeSession", "Dispatch sesion[" + sessionEntry.getId()
								+ "] timeout event fail", e);

					}
				}
				removeSession(sessionEntry);

			}
		}
	}

	/**
	 * 从session管理器删除指定session对象
	 * 
	 * @param session
	 *            channelSession对象
	 */
	public void removeSession(IChannelSession session) {
		if (session == null) {
			return;
		}

		// The destroy event goes out while the session is still in the table and not yet
		// invalidated, so listeners can still read it.
		if (GenericEventBroadcaster.getInstance().isBroadCastForEvent("sessionListenerChain")) {
			try {
				ChannelSessionEvent event = new ChannelSessionEvent("sessionDestroyEventType", session);
				GenericEventBroadcaster.getInstance().broadcastEvent(event);

				
			} catch (Exception e) {
				ctpLog.error("->SessionManager:removeSession", "Dispatch Sesion[" + session.getId()
						+ "] destroy event fail.", e);

			}
		}

		// The entry is dropped before invalidate runs, so a failure there leaves the session
		// already gone from the table.
		sessionMaps.remove(session.getId());
		session.invalidate();
	}

	/**
	 * 获取session对象超时间隔
	 * 
	 * @return session超时时长
	 */
	public int getTimeoutInterval() {
		return timeoutInterval;
	}

	/**
	 * 设置session对象超时时长
	 * 
	 * @param timeoutInterval
	 */
	public void setTimeoutInterval(int timeoutInterval) {
		// Applies to sessions added afterwards through addSession, and at once to the
		// remaining-time result for every session.
		this.timeoutInterval = timeoutInterval;
	}

	/**
	 * 获取session管理器当前的session数量
	 * 
	 * @return session数量
	 */
	public int size() {
		return sessionMaps.size();
	}

	/**
	 * 返回session管理器中的所有session对象
	 * 
	 * @return Hashtable结构的session对象
	 */
	public Hashtable<String, IChannelSession> getSessionTable() {
		// Returns the live table, so changes made through it skip events and invalidation.
		return sessionMaps;
	}

	/**
	 * 获取session check任务的时间间隔
	 * 
	 * @return 时间间隔
	 */
	public int getTimeBetweenSessionCheck() {
		return timeBetweenSessionCheck;
	}

	/**
	 * 设置session check任务调度的执行的时间间隔
	 * 
	 * @param timeBetweenSessionCheck
	 */
	public void setTimeBetweenSessionCheck(int timeBetweenSessionCheck) {
		// run reads it on start, where a negative value ends the checking thread with no sweeps,
		// and again before each sleep, so a change applies from the next period.
		this.timeBetweenSessionCheck = timeBetweenSessionCheck;
	}

	@Override
	public String toString() {
		StringBuilder info = new StringBuilder();
		info.append(" timeoutInterval=").append(timeoutInterval).append(" timeBetweenSessionCheck=").append(
				timeBetweenSessionCheck);
		return info.toString();
	}

}
