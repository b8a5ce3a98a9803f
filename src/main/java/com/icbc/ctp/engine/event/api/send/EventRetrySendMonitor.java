/*
 * Runs one daemon thread that sleeps for the interval, fetches a batch of serial numbers from the
 * event tracer and passes each one to EventSendTemplate.resendEvent, which resends it or marks it
 * failed. startMonitor and stopMonitor share one static instance under the class lock, and the
 * volatile isStop flag ends the loop.
 */
package com.icbc.ctp.engine.event.api.send;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.engine.event.api.trace.EventTracerFactory;
import com.icbc.ctp.engine.event.api.trace.IEventTracer;

public class EventRetrySendMonitor extends Thread {

	private static Log log = LogFactory.getLog(EventRetrySendMonitor.class);

	private static final int COUNT = 100;
	private static final int INTERVAL = 100;

	private int count = COUNT;

	private int interval = INTERVAL;

	private EventSendTemplate sendTemplate = null;

	private IEventTracer tracer = null;

	private volatile boolean isStop = true;

	private EventRetrySendMonitor() {
		super.setName("EventRetryMonitor");
		super.setDaemon(true);

		this.sendTemplate = new EventSendTemplate();
		this.tracer = EventTracerFactory.getInstance().getEventTracer();
	}

	public void run() {
		while (!this.isStop) {
			if (this.tracer == null || this.sendTemplate == null) {
				throw new IllegalArgumentException("The tracer or send-template is null.");
			}
			// Sleeps before every pass, so events not yet due and tracer errors are not polled
			// again at once.
			try {
				Thread.sleep(getInterval());
			} catch (InterruptedException e) {
				interrupt();
			}
			// Checked again after sleeping, so a stop requested during the sleep ends the loop
			// without one more poll.
			if (this.isStop) {
				break;
			}
			try {
				String[] eventSerialNOs = this.tracer.querySending(0, getCount());
				for (String serialNO : eventSerialNOs) {
					if (serialNO != null) {
						try {
							this.sendTemplate.resendEvent(serialNO);
						} catch (Exception e) {
							log.error(e);
						}
					}
				}
			} catch (Throwable t) {
				log.error(t);
				continue;
			}
		}
	}

	private static EventRetrySendMonitor retryMonitor = null;	
	public static synchronized void startMonitor() {
		if (retryMonitor==null) {
			retryMonitor=new EventRetrySendMonitor();
		}
		// If the monitor is already running, a second call does nothing.
		if (!retryMonitor.isStop) {
			return;
		}
		retryMonitor.isStop = false;		
		retryMonitor.start();
	}

	public static synchronized void stopMonitor() {
		if (retryMonitor==null) {
			return;
		}
		if (retryMonitor.isStop) {
			return;
		}		
		retryMonitor.isStop = true;
		// Dropping the reference lets the next startMonitor build a new thread, because a Thread
		// that has been started cannot be started again.
		retryMonitor=null;
	}

	public int getCount() {
		// Batch size passed to querySending; zero or less falls back to 100.
		return (this.count <= 0) ? INTERVAL : this.count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getInterval() {
		// Milliseconds to sleep between polls; zero or less falls back to 100.
		return (this.interval <= 0) ? INTERVAL : this.interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}
}
