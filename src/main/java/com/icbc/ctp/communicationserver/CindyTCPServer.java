/*
 * Runs a Cindy SimpleServerSocketSession that listens on the port of the bound address. addHandler
 * queues listeners in a Vector. The first doStart registers them on the session together with a
 * default TimeOutHandler. start() runs doStart on a new thread, so it returns before the port is
 * listening, and a startup failure shows only in the log. bind must come before start, because
 * doStart reads address.getPort(). Sends write to the server session with blockWrite.
 */
package com.icbc.ctp.communicationserver;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.communicationserver.handler.TimeOutHandler;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import net.sf.cindy.SessionListener;
import net.sf.cindy.impl.AbstractSession;
import net.sf.cindy.impl.AutoCloseEventGenerator;
import net.sf.cindy.impl.ByteArrayMessage;
import net.sf.cindy.impl.SimpleServerSocketSession;

public class CindyTCPServer implements Server {
	private static Log ctpMxLog = LogFactory.getCtpMxLog();

	private SimpleServerSocketSession session = new SimpleServerSocketSession();
	private InetSocketAddress address = null;
	private Vector handlers = new Vector();
	/**
	 * Set after the first registration, so later doStart runs add neither a second TimeOutHandler
	 * nor duplicate listeners. Handlers added after that point stay in the Vector and are never
	 * registered.
	 */
	private boolean listenersRegistered = false;

	/**
	 * 
	 * 会话使用的字符集
	 */
	private String charSet;

	public CindyTCPServer() {

	}

	public String getCharSet() {
		return charSet;
	}

	@Override
	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}

	public void start() {
		// doStart runs asynchronously, so the caller never waits for the bind and never sees a
		// failure from it.
		Thread t = new Thread() {
			public void run() {
				doStart();
			}
		};
		t.start();

	}

	/**
	 * Delegates to start(), so startup stays asynchronous whatever block is.
	 */
	public void start(boolean block) {
		start();
	}

	/**
	 * Synchronized so that overlapping start calls run their registration and start steps one at a
	 * time.
	 */
	private synchronized void doStart() {
		// 默认添加的handler
		if (!listenersRegistered) {
			handlers.add(new TimeOutHandler());
		}
		session.setEventGenerator(new AutoCloseEventGenerator());
		// Only the port is used; the host part of the bound address is not passed to the session.
		session.setListenPort(address.getPort());
		if (charSet != null && !"".equals(charSet)) {
			// Applied through AbstractSession's static setter rather than on this session. A null
			// or empty charSet leaves the setting unchanged.
			AbstractSession.setCharSet(charSet);
		}
		if (handlers != null && !listenersRegistered) {
			Iterator it = handlers.iterator();
			while (it.hasNext()) {
				SessionListener handler = (SessionListener) it.next();
				session.addSocketSessionListener(handler);
			}
			listenersRegistered = true;
		}
		if (!session.isStarted()) {
			session.start(true);
			// If the session is still not started after start(true), the port is taken to be
			// occupied. The error is logged and the method returns without the success log.
			if (!session.isStarted()) {
				ctpMxLog.error("->mx", "port:" + address.getPort() + "has been occupied,lead to CindyTCPServer start failed");
				return;
			}
			ctpMxLog.info("->mx", "CindyTCPServer at port:" + address.getPort() + "start success");

		}
	}

	public void stop() {
		if (session != null && !session.isClosing()) {
			session.close();
			ctpMxLog.info("->mx", "CindyTCPServer stop success");
		}

	}

	public void stop(boolean block) {
		stop();

	}

	public void send(String message) {
		session.blockWrite(new ByteArrayMessage(message.getBytes()));
	}

	public void send(byte[] message) {
		session.blockWrite(new ByteArrayMessage(message));
	}

	/**
	 * Bind a inetsocketaddress to server.
	 */
	public void bind(InetSocketAddress address) {
		this.address = address;
	}

	/**
	 * Add a session listener. It is registered with the session when the
	 * server starts.
	 * 
	 * @param handler
	 */
	public void addHandler(Object handler) {
		SessionListener sh = null;
		// Handlers are only queued here and wait for the first doStart. Other types are rejected
		// with an info log.
		if (handler != null && handler instanceof SessionListener) {
			sh = (SessionListener) handler;
			handlers.add(sh);
		} else {
			ctpMxLog.info("->mx", "CindyTCPServer handler type error");
		}

	}

	@Override
	public void bind(Map ports) {

	}

	@Override
	public void send(String ip, int port, String message) {
		// Delegates to send(String), which writes on the server session.
		send(message);

	}

	@Override
	public void send(String ip, int port, byte[] message) {
		send(message);

	}

}
