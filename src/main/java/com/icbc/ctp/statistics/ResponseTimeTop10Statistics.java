/*
 * Ranks operation types by average elapsed time and reports the ten slowest. The counting side
 * matches the average response time statistic: onBeforeExecuted counts runs, and onAfterExecuted
 * adds elapsed milliseconds from a start timestamp in the context. doStatistics computes every
 * type's average, sorts the averages in descending order and passes the first ten to the log
 * message. No threshold is read and no alarm is raised.
 */
package com.icbc.ctp.statistics;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.event.IOperationEvent;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.event.impl.OperationEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 输出交易响应时间top10
 * 
 */
public class ResponseTimeTop10Statistics extends AbstractStatistics {

	private static final String OP_START_TIME = "_op_start_time";

	private Hashtable<String, AtomicLong> totalTime = new Hashtable<String, AtomicLong>();
	private Hashtable<String, AtomicLong> executeTimes = new Hashtable<String, AtomicLong>();

	private static ResponseTimeTop10Statistics instance = new ResponseTimeTop10Statistics();

	private ResponseTimeTop10Statistics() {
		name = "responseTimeTop10";
	}

	public static ResponseTimeTop10Statistics getInstance() {
		return instance;
	}

	/**
	 * Unlike the other statistics, this ranks every type that ran since reset, with no per-type
	 * threshold filter.
	 */
	protected void doStatistics() {
		Map<String, Long> temp = new HashMap<String, Long>();
		Enumeration<String> e = executeTimes.keys();
		while (e.hasMoreElements()) {
			String opName = (String) e.nextElement();
			long totaltimes = executeTimes.get(opName).get();
			// Types with no runs are left out, which avoids a division by zero.
			if (totaltimes == 0) {
				continue;
			}
			long count = totalTime.get(opName).get();
			// Example: a total of 900 ms over 4 runs gives an average of 225.
			long avgtime = count / totaltimes;
			temp.put(opName, avgtime);
		}
		List<Map.Entry<String, Long>> mappingList = null;
		// 通过ArrayList构造函数把map.entrySet()转换成list
		mappingList = new ArrayList<Map.Entry<String, Long>>(temp.entrySet());
		// 通过比较器实现比较排序
		Collections.sort(mappingList, new Comparator<Map.Entry<String, Long>>() {
			public int compare(Map.Entry<String, Long> mapping1, Map.Entry<String, Long> mapping2) {
				// Reversed arguments sort in descending order; averages a=50, b=200, c=120 sort as
				// b, c, a.
				return mapping2.getValue().compareTo(mapping1.getValue());
			}
		});

		// results is a HashMap, so what reaches getMessage is the set of the top ten names and
		// averages, without their rank order.
		Map<String, String> results = new HashMap<String, String>();
		int count = 0;
		for (Map.Entry<String, Long> mapping : mappingList) {
			results.put(mapping.getKey(), String.valueOf(mapping.getValue()));
			count++;
			// Stops after the tenth entry; with fewer than ten types, all of them are included.
			if (count == 10) {
				break;
			}
		}
		String msg = getMessage("0012", results);
		monLog.capability("cap", msg);
	}

	public String getEventListenerName() {
		return "ResponseTimeTop10Statistics";
	}

	public void onAfterExecuted(IOperationEvent event) throws EventHandledException {
		Operation op = (Operation) event.getOperation();
		IContext context = ((OperationEvent) event).getContext();

		long endTime = System.currentTimeMillis();
		long startTime = 0;
		try {
			// A missing or non-Long start value throws here and is swallowed, leaving costTime at
			// -1.
			startTime = (Long) context.get(OP_START_TIME);
		} catch (Exception exception) {
		}

		long costTime = -1;
		if (startTime != 0) {
			costTime = endTime - startTime;
		}

		String operationName = op.getType();
		// A run with no measured cost adds nothing to the total but still counts as a run.
		if (costTime != -1) {
			// Needs the counter created by onBeforeExecuted for this type.
			totalTime.get(operationName).addAndGet(costTime);
		}

	}

	public void onBeforeExecuted(IOperationEvent event) throws EventHandledException {
		Operation op = (Operation) event.getOperation();
		String operationName = op.getType();

		// The lock keeps the check and the insert together, so concurrent first calls create one
		// counter.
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
		// Zeroes values but keeps keys; types that do not run again are then skipped by the zero
		// check in doStatistics.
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
