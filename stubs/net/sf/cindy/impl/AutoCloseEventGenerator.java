/*
 * Stand-in for the outside NIO library net.sf.cindy, which no registry serves: a small working
 * replacement written from the calls the project makes, not the library's own code.
 */
package net.sf.cindy.impl;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * The selector thread of its sessions: it waits for I/O, hands ready channels to their sessions
 * and fires idle timeouts. It starts with the first session registered and stops by itself once
 * no session is left.
 */
public class AutoCloseEventGenerator {

	private static final AtomicInteger COUNT = new AtomicInteger();

	private final Set<AbstractSession> sessions = new HashSet<AbstractSession>();

	/** Channels waiting to be registered with the selector: {session, channel, ops}. */
	private final List<Object[]> pending = new ArrayList<Object[]>();

	private Selector selector;

	private Thread thread;

	void register(AbstractSession session, SelectableChannel channel, int ops) throws IOException {
		synchronized (this) {
			if (thread == null) {
				final Selector newSelector = Selector.open();
				selector = newSelector;
				thread = new Thread("EventGenerator-" + COUNT.incrementAndGet()) {
					public void run() {
						loop(newSelector);
					}
				};
				thread.start();
			}
			sessions.add(session);
			pending.add(new Object[] { session, channel, Integer.valueOf(ops) });
			selector.wakeup();
		}
	}

	void deregister(AbstractSession session) {
		synchronized (this) {
			if (sessions.remove(session) && selector != null) {
				selector.wakeup();
			}
		}
	}

	public synchronized boolean isStarted() {
		return thread != null;
	}

	private void loop(Selector sel) {
		try {
			while (true) {
				List<Object[]> toRegister;
				List<AbstractSession> current;
				synchronized (this) {
					if (sessions.isEmpty()) {
						thread = null;
						selector = null;
						pending.clear();
						return;
					}
					toRegister = new ArrayList<Object[]>(pending);
					pending.clear();
					current = new ArrayList<AbstractSession>(sessions);
				}
				for (Object[] p : toRegister) {
					try {
						((SelectableChannel) p[1]).register(sel, ((Integer) p[2]).intValue(), p[0]);
					} catch (ClosedChannelException e) {
						deregister((AbstractSession) p[0]);
					}
				}
				sel.select(500);
				Iterator<SelectionKey> it = sel.selectedKeys().iterator();
				while (it.hasNext()) {
					SelectionKey key = it.next();
					it.remove();
					AbstractSession session = (AbstractSession) key.attachment();
					if (!key.isValid()) {
						continue;
					}
					try {
						session.onSelected(key);
					} catch (IOException e) {
						AbstractSession.LOG.log(Level.FINE, "I/O error, closing " + session, e);
						session.close(false);
					} catch (RuntimeException e) {
						AbstractSession.LOG.log(Level.WARNING, "event of " + session + " failed", e);
					}
				}
				long now = System.currentTimeMillis();
				for (AbstractSession session : current) {
					session.checkTimeout(now);
				}
			}
		} catch (IOException e) {
			AbstractSession.LOG.log(Level.SEVERE, "selector failed", e);
			synchronized (this) {
				thread = null;
				selector = null;
			}
		} finally {
			try {
				sel.close();
			} catch (IOException ignore) {
			}
		}
	}
}
