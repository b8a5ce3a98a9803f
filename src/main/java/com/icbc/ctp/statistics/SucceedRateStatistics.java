/*
 * Computes each operation type's success rate over the current period. onBeforeExecuted creates
 * the counters and adds one run. onExecuteThrowing marks an operation error on the runtime data
 * helper. onAfterExecuted counts the run as a success unless that mark is set or the context holds
 * a "CTEException" entry, and it clears the mark. doStatistics logs four-decimal rates and raises
 * EVENT0012 where a rate falls below its limit.
 */
package com.icbc.ctp.statistics;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.event.IOperationEvent;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.event.impl.OperationEvent;
import com.icbc.ctp.logging.SystemRuntimeDataHelper;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 输出交易成功率
 * 
 */
public class SucceedRateStatistics extends AbstractStatistics {

	private Hashtable<String, AtomicLong> succeedTimes = new Hashtable<String, AtomicLong>();
	private Hashtable<String, AtomicLong> executeTimes = new Hashtable<String, AtomicLong>();

	private static SucceedRateStatistics instance = new SucceedRateStatistics();

	private SucceedRateStatistics() {
		name = "succeedRate";
	}

	public static SucceedRateStatistics getInstance() {
		return instance;
	}
	
	/**
	 * 交易成功率= 运行时间内交易执行成功的总次数÷同期内交易总数
	 */
	protected void doStatistics() {
		HashMap<String, String> results = new HashMap<String, String>();

		Enumeration<String> e = executeTimes.keys();
		while (e.hasMoreElements()) {
			String opName = (String) e.nextElement();
			// The threshold here is a minimum acceptable rate, e.g. "0.95".
			String valveStr = StatisticsUtil.getValve(this.getName(), opName);
			if (valveStr == null || valveStr.equals("")) { //如果valve为空, 则不统计相关交易
				continue;
			}
			
			long totaltimes = executeTimes.get(opName).get();
			// Types with no runs since reset are skipped, which avoids a NaN rate from 0/0.
			if (totaltimes == 0) {
				continue;
			}
			long count = succeedTimes.get(opName).get();
			String succeedrate = StatisticsUtil.decimalFormat((double) count / totaltimes);
			results.put(opName, succeedrate);
			
			double limit = Double.parseDouble(valveStr);
			// The alarm fires when the rate is below the limit. Example: 9 successes out of 10
			// gives "0.9000", which is below 0.95, so EVENT0012 is logged.
			if (Double.parseDouble(succeedrate) < limit) {
				if(monLog != null){
					monLog.error("EVENT0012", opName, null);
				}
			}
		}

		String msg = getMessage("0002", results);
		monLog.capability("cap", msg);
	}

	public String getEventListenerName() {
		return "SucceedRateStatistics";
	}

	public void onAfterExecuted(IOperationEvent event) throws EventHandledException {
		Operation op = (Operation) event.getOperation();
		IContext context = ((OperationEvent) event).getContext();

		boolean success = true;
		// The error mark read here is the one set by onExecuteThrowing on the helper returned by
		// getCurInstance.
		SystemRuntimeDataHelper srdh = SystemRuntimeDataHelper.getCurInstance();
		if (srdh.isOperationError()) { // op报错
			success = false;
			// Clearing the mark stops it from turning the next operation seen through this helper
			// into a failure.
			srdh.clearOperationError();
		}
		// The key's presence alone marks the run as failed; its value is not examined.
		if (context.containsKey("CTEException")) { //应答报文为错误应答
			success = false;
		}

		String operationName = op.getType();
		if (success) {
			// Depends on the counter created in onBeforeExecuted for this type.
			succeedTimes.get(operationName).addAndGet(1);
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

		synchronized (succeedTimes) {
			if (!succeedTimes.containsKey(operationName)) {
				AtomicLong data = new AtomicLong();
				succeedTimes.put(operationName, data);
			}
		}
		
		executeTimes.get(operationName).addAndGet(1);
	}

	public void onExecuteThrowing(IOperationEvent event) {
		// Only sets the mark; the failure is counted when onAfterExecuted later reads it through
		// the same helper.
		SystemRuntimeDataHelper srdh = SystemRuntimeDataHelper.getCurInstance();
		srdh.setOperationError();
	}

	public void reset() {
		// Both maps keep their keys, and only the counts return to zero.
		Enumeration<?> e = succeedTimes.elements();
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
