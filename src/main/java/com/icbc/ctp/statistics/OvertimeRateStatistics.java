/*
 * Computes, per operation type, the share of runs whose elapsed time exceeds a configured number
 * of seconds. onBeforeExecuted creates the two counters for a type and adds one run.
 * onAfterExecuted measures elapsed time from a start timestamp kept in the operation context and,
 * when it exceeds the threshold, adds one overtime run. doStatistics turns each pair of counters
 * into a four-decimal rate, logs the rates and raises EVENT0013 where a rate exceeds its limit.
 * The one shared instance is updated by concurrent calls: entry creation is synchronized on each
 * map and increments go through AtomicLong.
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
 * 输出交易超时率
 * 
 */
public class OvertimeRateStatistics extends AbstractStatistics {

	/**
	 * Context key holding the run's start time in milliseconds; onAfterExecuted reads it to
	 * compute the elapsed time.
	 */
	private static final String OP_START_TIME = "_op_start_time";

	/**
	 * Keyed by operation type; entries are created only in onBeforeExecuted and never removed, and
	 * reset only zeroes them.
	 */
	private Hashtable<String, AtomicLong> overtimeTimes = new Hashtable<String, AtomicLong>();
	private Hashtable<String, AtomicLong> executeTimes = new Hashtable<String, AtomicLong>();

	private static OvertimeRateStatistics instance = new OvertimeRateStatistics();

	private OvertimeRateStatistics() {
		name = "overtimeRate";
	}

	public static OvertimeRateStatistics getInstance() {
		return instance;
	}

	/**
	 * 交易超时率= 运行时间超过阀值的交易次数÷同期内交易总数
	 */
	protected void doStatistics() {
		HashMap<String, String> results = new HashMap<String, String>();

		Enumeration<String> e = executeTimes.keys();
		while (e.hasMoreElements()) {
			String opName = (String) e.nextElement();
			// The threshold under this statistic's own name is a rate limit such as "0.1"; it is
			// separate from the per-run seconds threshold read under "overtimeRateTime" in
			// onAfterExecuted.
			String valveStr = StatisticsUtil.getValve(this.getName(), opName);
			if (valveStr == null || valveStr.equals("")) { //如果valve为空, 则不统计相关交易
				continue;
			}
			
			long totaltimes = executeTimes.get(opName).get();
			// A type that has not run since the last reset has a zero total; skipping it avoids
			// 0/0, which would give NaN.
			if (totaltimes == 0) {
				continue;
			}
			long count = overtimeTimes.get(opName).get();
			// Example: 2 overtime runs out of 8 gives "0.2500"; with a limit of "0.2", the parsed
			// 0.25 exceeds the limit and EVENT0013 is logged for that type.
			String overtimerate = StatisticsUtil.decimalFormat((double) count / totaltimes);
			results.put(opName, overtimerate);
			
			double limit = Double.parseDouble(valveStr);
			if (Double.parseDouble(overtimerate) > limit) {
				if(monLog != null){
					monLog.error("EVENT0013", opName, null);
				}
			}
		}

		String msg = getMessage("0003", results);
		monLog.capability("cap", msg);
	}

	public String getEventListenerName() {
		return "OvertimeRateStatistics";
	}

	public void onAfterExecuted(IOperationEvent event) throws EventHandledException {
		Operation op = (Operation) event.getOperation();
		IContext context = ((OperationEvent) event).getContext();

		long endTime = System.currentTimeMillis();
		long startTime = 0;
		try {
			// If the key is missing, unboxing null throws; if the value is not a Long, the cast
			// fails. Either exception is swallowed, so startTime stays 0 and costTime stays -1.
			startTime = (Long) context.get(OP_START_TIME);
		} catch (Exception exception) {
		}

		long costTime = -1;
		if (startTime != 0) {
			costTime = endTime - startTime;
		}
		
		String operationName = op.getType();
		String valveStr = StatisticsUtil.getValve("overtimeRateTime", operationName);
		if(valveStr == null || valveStr.equals("")){ //如果valve为空, 则不统计相关交易
			return;
		}
		
		// Long.parseLong needs a whole number of seconds here; the rate threshold in doStatistics
		// may be a decimal.
		long valve = Long.parseLong(valveStr);
		// Example: valve "3" means 3000 ms, so a 3500 ms run counts as overtime. A cost of -1 from
		// a missing start time never exceeds a non-negative threshold.
		if (costTime > valve * 1000) { //阀值单位为秒, 换算成毫秒比较
			// Relies on onBeforeExecuted having created this type's counter; until then the lookup
			// returns null.
			overtimeTimes.get(operationName).addAndGet(1); 
		}
	}

	public void onBeforeExecuted(IOperationEvent event) throws EventHandledException {
		Operation op = (Operation) event.getOperation();
		String operationName = op.getType();

		// Holding the map lock across check-then-put stops two first calls for one type from each
		// inserting a counter and losing one counter's increments.
		synchronized (executeTimes) {
			if (!executeTimes.containsKey(operationName)) {
				AtomicLong data = new AtomicLong();
				executeTimes.put(operationName, data);
			}
		}

		synchronized (overtimeTimes) {
			if (!overtimeTimes.containsKey(operationName)) {
				AtomicLong data = new AtomicLong();
				overtimeTimes.put(operationName, data);
			}
		}
		
		// Done outside the locks; AtomicLong keeps concurrent increments from being lost.
		executeTimes.get(operationName).addAndGet(1);
	}

	public void reset() {
		// Only values are zeroed; keys stay, and doStatistics skips types that have not run again.
		Enumeration<?> e = overtimeTimes.elements();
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
