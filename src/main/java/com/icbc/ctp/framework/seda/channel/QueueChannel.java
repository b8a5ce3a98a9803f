package com.icbc.ctp.framework.seda.channel;

import com.icbc.ctp.framework.seda.core.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the messages sent to it until a receiver takes them.
 */
public class QueueChannel extends AbstractMessageChannel {

	private final BlockingQueue<Message<?>> queue;

	/** A channel without a capacity limit. */
	public QueueChannel() {
		this(Integer.MAX_VALUE);
	}

	public QueueChannel(int capacity) {
		queue = new LinkedBlockingQueue<Message<?>>(capacity);
	}

	/**
	 * Queues the message; when the queue is full, waits at most timeout milliseconds (negative:
	 * as long as needed). Returns false if no room came or the thread was interrupted.
	 */
	@Override
	protected boolean doSend(Message<?> message, long timeout) {
		try {
			if (timeout < 0) {
				queue.put(message);
				return true;
			}
			return queue.offer(message, timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/**
	 * Takes the next message, waiting until one comes. Returns null if the thread is interrupted.
	 */
	public Message<?> receive() {
		try {
			return queue.take();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
