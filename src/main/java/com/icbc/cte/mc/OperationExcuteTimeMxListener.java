/*
 * Measures how long each operation runs and adds the duration to per-type statistics.
 * onBeforeExecuted stores the current time in the operation's context under a fixed key, and
 * onAfterExecuted reads it back from the same context, so the two hooks must run in that order on
 * one context. The elapsed milliseconds go to the StatOpAvgTimeMonitor singleton, keyed by
 * operation type, only while collection switch "3" is open.
 */
package com.icbc.cte.mc;

import com.icbc.cte.mc.checker.StatOpAvgTimeMonitor;
import com.icbc.cte.mc.util.MonitorManager;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.event.IOperationEvent;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.event.impl.AbstractOperationListener;
import com.icbc.ctp.event.impl.OperationEvent;

/**   
 * @类名称:OperationExcuteTimeMxListener.java
 *  
 * @类描述:操作执行时间监控器
 * <pre>	 
 *	 操作执行前监听器onBeforeExecuted，把开始时间记录在交易上下文中；
 *	 操作执行后监听器onAfterExecuted，从上下文取出开始时间，计算执行耗时，
 *	 在采集开关打开时按操作类型累计到StatOpAvgTimeMonitor中。
 *  </pre>    
 */
public class OperationExcuteTimeMxListener extends AbstractOperationListener {

	// 操作开始时间在上下文中的键
	private static final String OP_START_TIME = "_op_start_time";

	@SuppressWarnings("unchecked")
	@Override
	public void onBeforeExecuted(IOperationEvent event)
			throws EventHandledException {
		
		final IContext context = ((OperationEvent) event).getContext();
		final long start = System.currentTimeMillis();
		context.put(OP_START_TIME, start);
	}

	@SuppressWarnings({ "unchecked", "static-access" })
	@Override
	public void onAfterExecuted(IOperationEvent event)
			throws EventHandledException {
		final IContext context = ((OperationEvent) event).getContext();
		Operation op = (Operation) ((OperationEvent) event).getOperation();
		final long endTime = System.currentTimeMillis();
		// The start time was boxed by put in onBeforeExecuted; unboxing it here needs that hook to
		// have run first on this context.
		final long startTime = (Long) context.get(OP_START_TIME);
		long costTime = endTime - startTime;
		
		// The duration is still measured when the switch is closed; only the recording is skipped.
		if(MonitorManager.getInstance().isCollectionSwitchOpen("3")) {
			StatOpAvgTimeMonitor.getInstance().addOPExcuteTime(op.getType(), costTime);
		}
		
	}

	@Override
	public void onExecuteThrowing(IOperationEvent event) {

	}

	@Override
	public String getEventListenerName() {
		return "监控交易执行时间";
	}

}
