/*
 * Stand-in for the outside NIO library net.sf.cindy, which no registry serves: a small working
 * replacement written from the calls the project makes, not the library's own code.
 */
package net.sf.cindy.impl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import net.sf.cindy.Message;
import net.sf.cindy.SessionListener;

/**
 * A TCP listener on every local address. Each accepted connection becomes a SocketSession on the
 * same event generator, with the socket-session listeners attached.
 */
public class SimpleServerSocketSession extends AbstractSession {

	private int listenPort;

	private volatile ServerSocketChannel channel;

	private final List<SessionListener> socketSessionListeners = new CopyOnWriteArrayList<SessionListener>();

	private final Set<SocketSession> children = ConcurrentHashMap.<SocketSession> newKeySet();

	public int getListenPort() {
		return listenPort;
	}

	public void setListenPort(int listenPort) {
		this.listenPort = listenPort;
	}

	/**
	 * Adds a listener to every connection accepted from now on.
	 */
	public void addSocketSessionListener(SessionListener listener) {
		if (listener != null) {
			socketSessionListeners.add(listener);
		}
	}

	/**
	 * Binds the listen port. Binding is immediate, so block makes no difference; on failure
	 * (e.g. port in use) false is returned and isStarted() stays false.
	 */
	public boolean start(boolean block) {
		if (started) {
			return true;
		}
		ServerSocketChannel ch = null;
		try {
			ch = ServerSocketChannel.open();
			ch.socket().setReuseAddress(true);
			ch.socket().bind(new InetSocketAddress(listenPort));
			ch.configureBlocking(false);
			channel = ch;
			opened(ch, SelectionKey.OP_ACCEPT);
			return true;
		} catch (IOException e) {
			channel = null;
			return openFailed(ch, "listen on port " + listenPort, e);
		}
	}

	void onSelected(SelectionKey key) throws IOException {
		if (!key.isAcceptable()) {
			return;
		}
		SocketChannel accepted = channel.accept();
		if (accepted == null) {
			return;
		}
		SocketSession child = new SocketSession(this);
		child.setEventGenerator(getEventGenerator());
		child.setSessionTimeout(getSessionTimeout());
		for (SessionListener listener : socketSessionListeners) {
			child.addSessionListener(listener);
		}
		children.add(child);
		try {
			child.attach(accepted);
		} catch (IOException e) {
			children.remove(child);
			accepted.close();
			throw e;
		}
	}

	/**
	 * Writes the message to every open accepted connection.
	 * 
	 * @return true if at least one connection took it
	 */
	public boolean blockWrite(Message message) {
		boolean written = false;
		for (SocketSession child : children) {
			written |= child.blockWrite(message);
		}
		return written;
	}

	void childClosed(SocketSession child) {
		children.remove(child);
	}

	/**
	 * Stops listening and closes the accepted connections.
	 */
	protected void doClose() throws IOException {
		ServerSocketChannel ch = channel;
		channel = null;
		for (SocketSession child : children) {
			child.close(false);
		}
		if (ch != null) {
			ch.close();
		}
	}

	public String toString() {
		return "SimpleServerSocketSession[port=" + listenPort + "]";
	}
}
