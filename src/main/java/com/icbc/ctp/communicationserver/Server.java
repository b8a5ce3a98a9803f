/*
 * Declares the transport contract that the Cindy TCP and UDP classes implement: bind an address or
 * a named address map, add handlers, set a charset, start or stop with optional blocking, and send
 * text or bytes either on the session or to an ip and port.
 */
package com.icbc.ctp.communicationserver;

import java.net.InetSocketAddress;
import java.util.Map;

public interface Server {

	public void start(boolean block);

	public void start();

	public void stop(boolean block);

	public void stop();

	public void send(String message);

	public void send(byte[] message);

	public void send(String ip, int type, String message);

	public void send(String ip, int type, byte[] message);

	public void bind(InetSocketAddress address);

	public void addHandler(Object handler);

	public void bind(Map<String, InetSocketAddress> ports);

	public void setCharSet(String charSet);
}
