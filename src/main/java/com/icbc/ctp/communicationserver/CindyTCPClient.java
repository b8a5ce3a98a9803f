/*
 * Wraps a Cindy SocketSession as a client that implements Server. bind(address) stores the target.
 * start() hands it to the session, sets an AutoCloseEventGenerator, starts the session and adds a
 * listener that logs each received message. The send overloads write bytes with blockWrite on that
 * one session. bind(address) must come before start, because start passes the stored address to
 * the session. start and stop act only when the session is not already started or closing.
 */
package com.icbc.ctp.communicationserver;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import java.net.InetSocketAddress;
import java.util.Map;

import net.sf.cindy.Message;
import net.sf.cindy.Session;
import net.sf.cindy.SessionAdapter;
import net.sf.cindy.SessionListener;
import net.sf.cindy.impl.AutoCloseEventGenerator;
import net.sf.cindy.impl.ByteArrayMessage;
import net.sf.cindy.impl.SocketSession;

public class CindyTCPClient implements Server {
	private static Log ctpLog = LogFactory.getCtpLog();

	private SocketSession session = new SocketSession();
	private InetSocketAddress address;

	@Override
	public void bind(Map ports) {

	}

	@Override
	public void bind(InetSocketAddress address) {
		// Only stored here; it takes effect on the next start.
		this.address = address;

	}

	@Override
	public void start() {
		if (!session.isStarted()) {
			session.setSocketAddress(address);
			session.setEventGenerator(new AutoCloseEventGenerator());
			session.start(true);
			session.addSessionListener(new SessionAdapter() {
				@Override
				public void messageReceived(Session session, Message message) {
					ctpLog.info("->communication", message);
				}
			});
			ctpLog.info("->communication", "UDP sender start success");
		}
	}

	@Override
	public void start(boolean block) {
		// Delegates to start(), which calls session.start with true.
		start();
	}

	@Override
	public void stop() {
		if (session != null && !session.isClosing()) {
			session.close(true);
			ctpLog.info("->communication", "TCP sender stop success");
		}

	}

	@Override
	public void stop(boolean block) {
		stop();

	}

	@Override
	public void send(String message) {
		// Uses getBytes(), which encodes with the platform default charset.
		send(message.getBytes());
	}

	@Override
	public void send(byte[] message) {
		session.blockWrite(new ByteArrayMessage(message));
	}

	@Override
	public void send(String ip, int port, String message) {
		send(ip, port, message.getBytes());
	}

	@Override
	public void send(String ip, int port, byte[] message) {
		session.blockWrite(new ByteArrayMessage(message));
	}

	@Override
	public void addHandler(Object handler) {
		// Listeners go onto the live session at once, so they can be added before or after start.
		// Objects that are not SessionListeners are dropped without a log entry.
		if (handler instanceof SessionListener) {
			session.addSessionListener((SessionListener) handler);
		}

	}

	@Override
	public void setCharSet(String charSet) {

	}

}
