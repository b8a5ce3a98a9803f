package com.icbc.ctp.util;

import java.util.LinkedList;

/**
 * First-in first-out queue between threads. Consumers wait on the queue itself, so a
 * {@code notifyAll()} on it wakes them. With a maximum size, adding to a full queue drops the
 * oldest entry.
 */
public class EventQueue {

	private final LinkedList<Object> events = new LinkedList<Object>();

	private final int maxSize;

	/**
	 * An unbounded queue.
	 */
	public EventQueue() {
		this(0);
	}

	/**
	 * @param maxSize the most entries kept; 0 or less for no limit
	 */
	public EventQueue(int maxSize) {
		this.maxSize = maxSize;
	}

	public synchronized void add(Object event) {
		if (maxSize > 0 && events.size() >= maxSize) {
			events.removeFirst();
		}
		events.addLast(event);
		notifyAll();
	}

	/**
	 * Takes the oldest entry, waiting up to the given time for one.
	 * 
	 * @return the entry, or null if none came in time (or the wait was interrupted)
	 */
	public synchronized Object remove(long timeoutMillis) {
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (events.isEmpty()) {
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return events.removeFirst();
	}

	public synchronized int size() {
		return events.size();
	}
}
