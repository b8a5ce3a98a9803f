package com.icbc.ctp.channel.session;

import com.icbc.ctp.channel.IChannelSession;

import java.util.Hashtable;

/**
 * SessionManager接口
 */
public interface ISessionManager {

	/**
	 * 初始化session管理器
	 */
	public void init();

	/**
	 * 停止session管理器
	 */
	public void stop();

	/**
	 * 将session对象增加到session管理器方便统一管理
	 * 
	 * @param session
	 *            channelSession对象
	 */
	public void addSession(IChannelSession session);

	/**
	 * 根据sessionId获取session对象
	 * 
	 * @param sessionId
	 *            session标识
	 * @return channelSession对象
	 */
	public IChannelSession getSession(String sessionId);

	/**
	 * 获取session对象超时间隔
	 * 
	 * @return session超时时长
	 */
	public int getTimeoutInterval();

	/**
	 * 设置session对象超时时长
	 * 
	 * @param timeoutInterval
	 */
	public void setTimeoutInterval(int timeoutInterval);

	/**
	 * 获取session管理器当前的session数量
	 * 
	 * @return session数量
	 */
	public int size();

	/**
	 * 从session管理器删除指定session对象
	 * 
	 * @param session
	 *            channelSession对象
	 */
	public void removeSession(IChannelSession session);

	/**
	 * 返回session管理器中的所有session对象
	 * 
	 * @return Hashtable结构的session对象
	 */
	public Hashtable<String, IChannelSession> getSessionTable();

	/**
	 * 获取session check任务的时间间隔
	 * 
	 * @return 时间间隔
	 */
	public int getTimeBetweenSessionCheck();

	/**
	 * 设置session check任务调度的执行的时间间隔
	 * 
	 * @param timeBetweenSessionCheck
	 */
	public void setTimeBetweenSessionCheck(int timeBetweenSessionCheck);
}
