/*
 * Computes each operation type's average elapsed time in milliseconds over the current period.
 * onBeforeExecuted creates the counters and adds one run. onAfterExecuted adds the run's elapsed
 * time, taken from a start timestamp in the context, to the type's total. doStatistics divides
 * total by runs, logs the averages and raises EVENT0015 where an average exceeds its limit. reset
 * zeroes both counters while keeping the keys.
 */
package com.icbc.ctp.statistics;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.event.IOperationEvent;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.event.impl.OperationEvent;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 输出交易平均响应时间
 */
public class ResponseTimeStatistics extends AbstractStatistics {

	private static final String OP_START_TIME = "_op_start_time";

	private Hashtable<String, AtomicLong> totalTime = new Hashtable<String, AtomicLong>();
	private Hashtable<String, AtomicLong> executeTimes = new Hashtable<String, AtomicLong>();

	private static ResponseTimeStatistics instance = new ResponseTimeStatistics();

	private ResponseTimeStatistics() {
		name = "responseTime";
	}

	public static ResponseTimeStatistics getInstance() {
		return instance;
	}

	public void doStatistics() {
		HashMap<String, String> results = new HashMap<String, String>();

		Enumeration<String> e = executeTimes.keys();
		while (e.hasMoreElements()) {
			String opName = (String) e.nextElement();
			// The limit is compared directly with the average, so it is in milliseconds.
			String valveStr = StatisticsUtil.getValve(this.getName(), opName);
			if (valveStr == null || valveStr.equals("")) { //如果valve为空, 则不统计相关交易
				continue;
			}
			
			long executetimes = executeTimes.get(opName).get();
			// Skipping zero runs avoids an ArithmeticException from dividing by zero below.
			if (executetimes == 0) {
				continue;
			}
			long totaltime = totalTime.get(opName).get();
			// Integer division truncates; e.g. 2500 ms over 3 runs gives 833.
			long avgtime = totaltime / executetimes;
			results.put(opName, String.valueOf(avgtime));
			
			long limit = Long.parseLong(valveStr);
			if (avgtime > limit) {
				if(monLog != null){
					monLog.error("EVENT0015", opName, null);
				}
			}
		}
		String msg = getMessage("0009", results);
		monLog.capability("cap", msg);
	}

	public String getEventListenerName() {
		return "ResponseTimeStatistics";
	}

	public void onAfterExecuted(IOperationEvent event) throws EventHandledException {
		Operation op = (Operation) event.getOperation();
		IContext context = ((OperationEvent) event).getContext();

		long endTime = System.currentTimeMillis();
		long startTime = 0;
		try {
			// A missing key or non-Long value throws here; the exception is swallowed, leaving
			// costTime at -1.
			startTime = (Long) context.get(OP_START_TIME);
		} catch (Exception exception) {
		}

		long costTime = -1;
		if (startTime != 0) {
			costTime = endTime - startTime;
		}

		String operationName = op.getType();
		// A -1 cost is not added, but that run was already counted in executeTimes by
		// onBeforeExecuted.
		if (costTime != -1) {
			// Requires onBeforeExecuted to have created this type's total; otherwise the lookup
			// returns null.
			totalTime.get(operationName).addAndGet(costTime);
		}
	}

	public void onBeforeExecuted(IOperationEvent event) throws EventHandledException {
		Operation op = (Operation) event.getOperation();
		String operationName = op.getType();

		// Check-then-put under the map lock keeps concurrent first calls for a type from replacing
		// each other's counter.
		synchronized (executeTimes) {
			if (!executeTimes.containsKey(operationName)) {
				AtomicLong data = new AtomicLong();
				executeTimes.put(operationName, data);
			}
		}

		synchronized (totalTime) {
			if (!totalTime.containsKey(operationName)) {
				AtomicLong data = new AtomicLong();
				totalTime.put(operationName, data);
			}
		}
		
		executeTimes.get(operationName).addAndGet(1);
	}

	public void reset() {
		// Only values are reset, so keys persist and doStatistics skips types with no runs since
		// reset.
		Enumeration<?> e = totalTime.elements();
		while (e.hasMoreElements()) {
			AtomicLong data = (AtomicLong) e.nextElement();
			data.set(0);
		}

		Enumeration<?> e1 = executeTimes.elements();
		while (e1.hasMoreElements()) {
			AtomicLong data = (AtomicLong) e1.nextElement();
			data.set(0);
		}
	}

}
