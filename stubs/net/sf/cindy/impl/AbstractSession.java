/*
 * Stand-in for the outside NIO library net.sf.cindy, which no registry serves: a small working
 * replacement written from the calls the project makes, not the library's own code.
 */
package net.sf.cindy.impl;

import java.io.IOException;
import java.nio.channels.Channel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.cindy.Message;
import net.sf.cindy.Session;
import net.sf.cindy.SessionListener;

/**
 * Common part of the sessions: listeners, the event generator, start/close state, the idle timeout
 * and the charset shared by every session and message.
 */
public abstract class AbstractSession implements Session {

	static final Logger LOG = Logger.getLogger("net.sf.cindy");

	/** Longest wait for a full socket buffer to drain during blockWrite. */
	private static final long WRITE_TIMEOUT = 30000;

	private static volatile Charset charset = Charset.defaultCharset();

	protected final List<SessionListener> listeners = new CopyOnWriteArrayList<SessionListener>();

	private AutoCloseEventGenerator eventGenerator;

	protected volatile boolean started;

	protected volatile boolean closing;

	/** Idle time in milliseconds before sessionTimeout fires; 0 means never. */
	private volatile int sessionTimeout;

	volatile long lastActivity = System.currentTimeMillis();

	/**
	 * Sets the charset for all sessions and messages (class-wide).
	 */
	public static void setCharSet(String charSet) {
		charset = Charset.forName(charSet);
	}

	public static Charset getCharset() {
		return charset;
	}

	public synchronized void setEventGenerator(AutoCloseEventGenerator eventGenerator) {
		this.eventGenerator = eventGenerator;
	}

	/**
	 * The generator set, or a new one of its own when none was set.
	 */
	public synchronized AutoCloseEventGenerator getEventGenerator() {
		if (eventGenerator == null) {
			eventGenerator = new AutoCloseEventGenerator();
		}
		return eventGenerator;
	}

	public void addSessionListener(SessionListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public int getSessionTimeout() {
		return sessionTimeout;
	}

	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isClosing() {
		return closing;
	}

	/**
	 * Same as start(false).
	 */
	public boolean start() {
		return start(false);
	}

	/**
	 * Same as close(false).
	 */
	public void close() {
		close(false);
	}

	/**
	 * Closes the channel and leaves the event generator. Closing happens at once, so both values
	 * of block behave alike.
	 */
	public void close(boolean block) {
		closing = true;
		started = false;
		try {
			doClose();
		} catch (IOException e) {
			LOG.log(Level.FINE, "close " + this, e);
		}
		AutoCloseEventGenerator generator;
		synchronized (this) {
			generator = eventGenerator;
		}
		if (generator != null) {
			generator.deregister(this);
		}
	}

	/**
	 * Marks the session open and hands its channel to the event generator.
	 */
	protected void opened(SelectableChannel channel, int ops) throws IOException {
		closing = false;
		started = true;
		lastActivity = System.currentTimeMillis();
		getEventGenerator().register(this, channel, ops);
	}

	/**
	 * A failed open: logs it, closes the channel opened so far and leaves the session stopped.
	 * Returns false, the result of the failed start.
	 */
	protected boolean openFailed(Channel channel, String what, IOException e) {
		LOG.log(Level.WARNING, what + " failed: " + e);
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException ignore) {
			}
		}
		started = false;
		return false;
	}

	/** Closes the underlying channel. */
	protected abstract void doClose() throws IOException;

	/** Handles a ready key of this session on the generator thread. */
	abstract void onSelected(SelectionKey key) throws IOException;

	protected void fireMessageReceived(Message message) {
		lastActivity = System.currentTimeMillis();
		for (SessionListener listener : listeners) {
			try {
				listener.messageReceived(this, message);
			} catch (RuntimeException e) {
				LOG.log(Level.WARNING, "messageReceived of " + listener + " failed", e);
			}
		}
	}

	void checkTimeout(long now) {
		int timeout = sessionTimeout;
		if (timeout > 0 && started && now - lastActivity >= timeout) {
			lastActivity = now;
			for (SessionListener listener : listeners) {
				try {
					listener.sessionTimeout(this);
				} catch (RuntimeException e) {
					LOG.log(Level.WARNING, "sessionTimeout of " + listener + " failed", e);
				}
			}
		}
	}

	/**
	 * The bytes of a message: the array of a ByteArrayMessage, else its text in the charset.
	 */
	protected static byte[] toBytes(Message message) {
		if (message instanceof ByteArrayMessage) {
			return ((ByteArrayMessage) message).getArray();
		}
		return String.valueOf(message).getBytes(charset);
	}

	/**
	 * Waits on a private selector until the channel can take more bytes, so blockWrite works on
	 * any thread, the generator thread included.
	 */
	protected static void waitWritable(SelectableChannel channel) throws IOException {
		Selector selector = Selector.open();
		try {
			channel.register(selector, SelectionKey.OP_WRITE);
			if (selector.select(WRITE_TIMEOUT) == 0) {
				throw new IOException("write timed out");
			}
		} finally {
			selector.close();
		}
	}
}
