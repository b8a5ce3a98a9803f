/*
 * Hands each message to the next subscriber in turn, running the handler as a task on the executor
 * instead of the sender's thread. The timeout is ignored: send returns true once the executor
 * takes the task.
 */
package com.icbc.ctp.framework.seda.channel;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.framework.seda.message.MessageDeliveryException;
import com.icbc.ctp.framework.seda.message.MessageHandler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Hands each message to a subscriber on a thread of the executor. Send returns once the task is
 * accepted; a failure of the subscriber is logged.
 */
public class ExecutorChannel extends AbstractSubscribableChannel {

	private static final Log logger = LogFactory.getLog(ExecutorChannel.class);

	private final Executor executor;

	public ExecutorChannel(Executor executor) {
		if (executor == null) {
			throw new IllegalArgumentException("executor must not be null");
		}
		this.executor = executor;
	}

	@Override
	protected boolean doSend(final Message<?> message, long timeout) {
		// The handler is picked on the sender's thread, so a channel with no subscribers throws to
		// the sender before any task is queued.
		final MessageHandler handler = nextHandler(message);
		try {
			executor.execute(new Runnable() {
				public void run() {
					// Catching Throwable keeps a failing handler from reaching the executor's
					// thread; by then the sender has already got true.
					try {
						handler.handleMessage(message);
					} catch (Throwable t) {
						logger.error("Handling a message of channel '" + getName() + "' failed.", t);
					}
				}
			});
		} catch (RejectedExecutionException e) {
			// A rejection by the executor is the only delivery failure the sender sees.
			throw new MessageDeliveryException(message, "Executor of channel '" + getName()
					+ "' rejected the message.", e);
		}
		return true;
	}
}
