/*
 * Sends datagrams through a Cindy DatagramSession, with each message addressed to an explicit ip
 * and port. start and stop default to blocking, and each acts only when the session is not already
 * started or closing. bind(Map) stores a name-to-address map that getAddresses returns.
 */
package com.icbc.ctp.communicationserver;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import java.net.InetSocketAddress;
import java.util.Map;

import net.sf.cindy.impl.ByteArrayMessage;
import net.sf.cindy.impl.DatagramSession;

public class CindyUDPServer implements Server {

	private static Log ctpMxLog = LogFactory.getCtpMxLog();

	private DatagramSession session = new DatagramSession();

	private Map<String, InetSocketAddress> addresses = null;
	
	public CindyUDPServer() {
		
	}
	
	public void start(boolean block) {
		if (!session.isStarted()) {
			session.start(block);
			ctpMxLog.info("->mx", "CindyUDPServer start success");
		}

	}

	public void start() {
		start(true);
	}

	public void stop(boolean block) {
		if (session != null && !session.isClosing()) {
			session.close(block);
			ctpMxLog.info("->mx", "CindyUDPServer stop success");
		}

	}

	public void stop() {
		stop(true);

	}

	public void send(String message) {
		// nothing
	}

	public void send(byte[] message) {
		// nothing
	}

	public void bind(InetSocketAddress address) {
		// nothing
	}

	public void addHandler(Object handler) {
		// nothing
	}

	/**
	 * Keeps the given map reference as addresses.
	 */
	public void bind(Map<String, InetSocketAddress> ports) {
		this.setAddresses(ports);
	}

	public void send(String ip, int type, String message) {
		// The int named type is passed on as the destination port.
		send(ip, type, message.getBytes());
	}

	public void send(String ip, int port, byte[] message) {
		
		// Port zero is refused with an error log. For example, send(ip, 0, bytes) writes nothing.
		if (port == 0) {
			ctpMxLog.error("CindyUDPServer", "below message skip, for sending to port zero!!!");
			return;
		}

		// Each message carries its own destination. InetSocketAddress tries to resolve ip as a
		// host name and throws IllegalArgumentException for ports outside 0 to 65535.
		session.blockWrite(new ByteArrayMessage(message, new InetSocketAddress(ip, port)));

	}

	@Override
	public void setCharSet(String charSet) {
		
	}

	public void setAddresses(Map<String, InetSocketAddress> addresses) {
		this.addresses = addresses;
	}

	public Map<String, InetSocketAddress> getAddresses() {
		return addresses;
	}

	
	
}
