/*
 * Checks two behaviours of DefaultStatusCounter, the floor at zero and the peak it keeps, by
 * recording each listener call as a string and comparing the whole sequence at the end. A second
 * test checks that CommonsLoggingThreadPoolMonitor logs an uncaught task error to the log4j logger
 * "ctpLogger". The capturing appender is attached only for the call under test.
 */
package com.icbc.cte.base.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icbc.cte.base.threadpool.CommonsLoggingThreadPoolMonitor;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * The status counter under the resource monitors (and SQLAccessService's result-set check), and the
 * thread-pool monitor that logs a pool's uncaught errors.
 */
public class StatusCounterTest {

    @Test
    public void counterKeepsItsFloorPeakAndListeners() {
        final List<String> seen = new ArrayList<String>();
        // The listener marks with "!" each add that leaves the counter above getValve(), so every
        // add to 3 below shows as "add3!".
        DefaultStatusCounter counter = new DefaultStatusCounter(2);
        counter.setCounterListener(new CounterListenerAdapter(null) {
            public void counterAdd(IStatusCounter c) {
                seen.add("add" + c.getCounter() + (c.getCounter() > c.getValve() ? "!" : ""));
            }

            public void counterSub(IStatusCounter c) {
                seen.add("sub" + c.getCounter());
            }

            public void counterReset(IStatusCounter c) {
                seen.add("reset" + c.getPeakValue());
            }
        });
        // Trace of the expected events: add(3) makes 3 ("add3!"); add(-5) leaves it at 3 but still
        // reports "add3!"; sub(1) gives 2 ("sub2"); sub(9) stops at 0 ("sub0").
        counter.add(3);
        counter.add(-5);
        counter.sub(1);
        counter.sub(9);
        assertEquals(0, counter.getCounter());
        assertEquals(3, counter.getPeakValue());
        // setCounter fires no event and does not lower the peak of 3.
        counter.setCounter(2);
        assertEquals(3, counter.getPeakValue());
        counter.clearPeakValue();
        // clearPeakValue zeroes the peak and empties the occur time.
        assertEquals(0, counter.getPeakValue());
        assertEquals("", counter.getOccurTime());
        // One step from 2 to 3 sets the peak to 3 again and reports "add3!". reset then reports a
        // peak of 0 to its listener.
        counter.add();
        assertEquals(3, counter.getPeakValue());
        counter.reset();
        assertEquals("[add3!, add3!, sub2, sub0, add3!, reset0]", seen.toString());
    }

    @Test
    public void threadPoolMonitorLogsTheUncaughtError() {
        final List<LoggingEvent> events = new ArrayList<LoggingEvent>();
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                events.add(event);
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getLogger("ctpLogger").addAppender(appender);
        try {
            Runnable task = new Runnable() {
                public void run() {
                }

                public String toString() {
                    return "task-1";
                }
            };
            // The task's toString ("task-1") and the throwable's own text both have to appear in
            // the single log message.
            new CommonsLoggingThreadPoolMonitor().handleThrowable(Object.class, task, new IllegalStateException("boom"));
        } finally {
            // Removed in finally so the appender does not collect events from later tests.
            Logger.getLogger("ctpLogger").removeAppender(appender);
        }
        assertEquals(1, events.size());
        assertTrue(String.valueOf(events.get(0).getMessage()),
                String.valueOf(events.get(0).getMessage()).contains("Caught: java.lang.IllegalStateException: boom in runnable task-1"));
        assertEquals("boom", events.get(0).getThrowableInformation().getThrowable().getMessage());
    }
}
