/*
 * Tracks, per operation type, how many runs are in progress at once and the peak of that number.
 * onBeforeExecuted raises the current count and lifts the peak with a compare-and-set loop, and
 * onAfterExecuted lowers the current count. doStatistics reports each nonzero peak and raises
 * EVENT0016 where a peak exceeds its integer limit. reset starts the next period's peak from the
 * runs still in progress.
 */
package com.icbc.ctp.statistics;

import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.event.IOperationEvent;
import com.icbc.ctp.event.exception.EventHandledException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 输出服务操作的并发总数
 */
public class ParallelNumStatistics extends AbstractStatistics {

	private Hashtable<String, AtomicLong> maxParallel = new Hashtable<String, AtomicLong>();
	private Hashtable<String, AtomicLong> currentParallel = new Hashtable<String, AtomicLong>();

	private static ParallelNumStatistics instance = new ParallelNumStatistics();

	private ParallelNumStatistics() {
		name = "parallelNum";
	}

	public static ParallelNumStatistics getInstance() {
		return instance;
	}

	/**
	 * 交易并发数=运行时间内交易处于运行状态的总个数
	 */
	protected void doStatistics() {
		HashMap<String, String> results = new HashMap<String, String>();

		Enumeration<String> e = maxParallel.keys();
		while (e.hasMoreElements()) {
			String opName = (String) e.nextElement();
			// The limit is a whole-number count of concurrent runs, parsed with Long.parseLong
			// below.
			String valveStr = StatisticsUtil.getValve(this.getName(), opName);
			if (valveStr == null || valveStr.equals("")) { //如果valve为空, 则不统计相关交易
				continue;
			}
			
			long max = maxParallel.get(opName).get();
			// A zero peak means the type has had no run in progress since reset, so it is left out
			// of the report.
			if (max == 0) {
				continue;
			}
			results.put(opName, String.valueOf(max));
			
			// Example: a peak of 12 against a limit of "10" logs EVENT0016 for that type.
			long limit = Long.parseLong(valveStr);
			if (max > limit) {
				if(monLog != null){
					monLog.error("EVENT0016", opName, null);
				}
			}
		}

		String msg = getMessage("0010", results);
		monLog.capability("cap", msg);
	}

	public String getEventListenerName() {
		return "ParallelNumStatistics";
	}

	public void onAfterExecuted(IOperationEvent event) throws EventHandledException {
		Operation op = (Operation) event.getOperation();
		String operationName = op.getType();

		// Decrements only types registered by onBeforeExecuted, so an after-event for an unseen
		// type does not create a counter.
		if (currentParallel.containsKey(operationName)) {
			currentParallel.get(operationName).addAndGet(-1);
		}

	}

	public void onBeforeExecuted(IOperationEvent event) throws EventHandledException {
		Operation op = (Operation) event.getOperation();
		String operationName = op.getType();
		long parallel = 1;
		synchronized (currentParallel) {
			if (!currentParallel.containsKey(operationName)) {
				AtomicLong data = new AtomicLong();
				currentParallel.put(operationName, data);
			}
		}

		synchronized (maxParallel) {
			if (!maxParallel.containsKey(operationName)) {
				AtomicLong data = new AtomicLong();
				maxParallel.put(operationName, data);
			}
		}

		// The value after the increment is the number of runs in progress, counting this one.
		parallel = currentParallel.get(operationName).addAndGet(1);

		AtomicLong maxData = maxParallel.get(operationName);
		long prev = maxData.get();
		// Retries until the peak is at least this run's count. Example: the peak is 4, two threads
		// reach 5 and 6, and whichever order they finish in, the peak ends at 6, because a failed
		// CAS reloads the peak and the loop stops once the peak is no longer below the count.
		while (prev < parallel && !maxData.compareAndSet(prev, parallel)) {
			prev = maxData.get();
		}
	}

	public void reset() {
		Enumeration<String> e = maxParallel.keys();
		while (e.hasMoreElements()) {
			String opName = e.nextElement();
			AtomicLong data = maxParallel.get(opName);
			// Seeds the new peak with the runs still in progress; e.g. 3 running at reset gives a
			// starting peak of 3. Assumes currentParallel has the same key, which holds because
			// both entries are created together in onBeforeExecuted.
			data.set(currentParallel.get(opName).get());
		}
	}

}
