/*
 * Stand-in for the outside NIO library net.sf.cindy, which no registry serves: a small working
 * replacement written from the calls the project makes, not the library's own code.
 */
package net.sf.cindy.impl;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.util.Arrays;
import java.util.logging.Level;

import net.sf.cindy.Message;

/**
 * A UDP endpoint bound to setLocalAddress (an ephemeral port when unset). Each datagram received
 * is one ByteArrayMessage carrying the sender address; blockWrite sends a ByteArrayMessage to the
 * address it carries.
 */
public class DatagramSession extends AbstractSession {

	private SocketAddress localAddress;

	private volatile DatagramChannel channel;

	private final ByteBuffer readBuffer = ByteBuffer.allocate(65536);

	private final Object writeLock = new Object();

	public SocketAddress getLocalAddress() {
		return localAddress;
	}

	public void setLocalAddress(SocketAddress localAddress) {
		this.localAddress = localAddress;
	}

	/**
	 * Binds the endpoint. Binding is immediate, so block makes no difference.
	 */
	public boolean start(boolean block) {
		if (started) {
			return true;
		}
		DatagramChannel ch = null;
		try {
			ch = DatagramChannel.open();
			ch.socket().bind(localAddress);
			ch.configureBlocking(false);
			channel = ch;
			opened(ch, SelectionKey.OP_READ);
			return true;
		} catch (IOException e) {
			channel = null;
			return openFailed(ch, "bind to " + localAddress, e);
		}
	}

	void onSelected(SelectionKey key) throws IOException {
		if (!key.isReadable()) {
			return;
		}
		readBuffer.clear();
		SocketAddress from = channel.receive(readBuffer);
		if (from != null) {
			fireMessageReceived(new ByteArrayMessage(Arrays.copyOf(readBuffer.array(), readBuffer.position()), from));
		}
	}

	/**
	 * Sends one datagram to the address of the ByteArrayMessage.
	 * 
	 * @return false if the session is not open, the message has no address or sending failed
	 */
	public boolean blockWrite(Message message) {
		DatagramChannel ch = channel;
		SocketAddress target = message instanceof ByteArrayMessage ? ((ByteArrayMessage) message).getAddress() : null;
		if (ch == null || !started || target == null) {
			return false;
		}
		ByteBuffer buf = ByteBuffer.wrap(toBytes(message));
		synchronized (writeLock) {
			try {
				while (ch.send(buf, target) == 0) {
					waitWritable(ch);
				}
				lastActivity = System.currentTimeMillis();
				return true;
			} catch (IOException e) {
				LOG.log(Level.WARNING, "send to " + target + " failed: " + e);
				return false;
			} catch (RuntimeException e) {
				LOG.log(Level.WARNING, "send to " + target + " failed: " + e);
				return false;
			}
		}
	}

	protected void doClose() throws IOException {
		DatagramChannel ch = channel;
		channel = null;
		if (ch != null) {
			ch.close();
		}
	}

	public String toString() {
		return "DatagramSession[" + localAddress + "]";
	}
}
