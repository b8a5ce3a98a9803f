/*
 * Stand-in for the outside NIO library net.sf.cindy, which no registry serves: a small working
 * replacement written from the calls the project makes, not the library's own code.
 */
package net.sf.cindy.impl;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.logging.Level;

import net.sf.cindy.Message;

/**
 * A TCP connection: a client connecting to setSocketAddress, or a connection accepted by a
 * SimpleServerSocketSession. No framing: each read chunk is delivered as one ByteArrayMessage.
 */
public class SocketSession extends AbstractSession {

	private SocketAddress socketAddress;

	private volatile SocketChannel channel;

	/** The listening session that accepted this one, or null for a client. */
	private SimpleServerSocketSession parent;

	private final ByteBuffer readBuffer = ByteBuffer.allocate(65536);

	private final Object writeLock = new Object();

	public SocketSession() {
	}

	SocketSession(SimpleServerSocketSession parent) {
		this.parent = parent;
	}

	public SocketAddress getSocketAddress() {
		return socketAddress;
	}

	public void setSocketAddress(SocketAddress socketAddress) {
		this.socketAddress = socketAddress;
	}

	/**
	 * Connects to the socket address. With block false the connection is made on a new thread
	 * and true is returned at once.
	 */
	public boolean start(boolean block) {
		if (started) {
			return true;
		}
		if (!block) {
			new Thread("SocketSession-connect") {
				public void run() {
					SocketSession.this.start(true);
				}
			}.start();
			return true;
		}
		SocketChannel ch = null;
		try {
			ch = SocketChannel.open();
			ch.connect(socketAddress);
			attach(ch);
			return true;
		} catch (IOException e) {
			return openFailed(ch, "connect to " + socketAddress, e);
		}
	}

	/**
	 * Takes over a connected channel and starts reading it.
	 */
	void attach(SocketChannel ch) throws IOException {
		ch.configureBlocking(false);
		channel = ch;
		opened(ch, SelectionKey.OP_READ);
	}

	void onSelected(SelectionKey key) throws IOException {
		if (!key.isReadable()) {
			return;
		}
		readBuffer.clear();
		int n = channel.read(readBuffer);
		if (n < 0) {
			close(false);
		} else if (n > 0) {
			fireMessageReceived(new ByteArrayMessage(Arrays.copyOf(readBuffer.array(), n),
					channel.socket().getRemoteSocketAddress()));
		}
	}

	public boolean blockWrite(Message message) {
		SocketChannel ch = channel;
		if (ch == null || !started || message == null) {
			return false;
		}
		ByteBuffer buf = ByteBuffer.wrap(toBytes(message));
		synchronized (writeLock) {
			try {
				while (buf.hasRemaining()) {
					if (ch.write(buf) == 0) {
						waitWritable(ch);
					}
				}
				lastActivity = System.currentTimeMillis();
				return true;
			} catch (IOException e) {
				LOG.log(Level.WARNING, "write to " + socketAddress + " failed: " + e);
				close(false);
				return false;
			}
		}
	}

	protected void doClose() throws IOException {
		if (parent != null) {
			parent.childClosed(this);
		}
		SocketChannel ch = channel;
		if (ch != null) {
			ch.close();
		}
	}

	public String toString() {
		SocketChannel ch = channel;
		return "SocketSession[" + (ch != null ? ch.socket().getRemoteSocketAddress() : socketAddress) + "]";
	}
}
