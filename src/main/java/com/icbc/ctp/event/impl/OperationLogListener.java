/*
 * Logs the start and end of each operation and keeps per-thread tracking data in step. Before
 * execution it reuses or makes a transaction id, pushes flow info and the operation type onto
 * per-thread stacks, sets the user id in the MDC and stores the start time in the context. After
 * execution it pops the flow info, reads that start time back, logs the cost with a warning past
 * timeout, then pops the operation name. The before and after calls must be paired for each
 * operation, because each pushes what the other pops.
 */
package com.icbc.ctp.event.impl;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.event.IOperationEvent;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.logging.ISysLogger;
import com.icbc.ctp.logging.MDCAdapter;
import com.icbc.ctp.logging.MDCStack;
import com.icbc.ctp.logging.SysLoggerFactoryProvider;
import com.icbc.ctp.logging.SystemRuntimeDataHelper;
import com.icbc.ctp.util.UUIDGenerator;

import java.util.Stack;

import org.slf4j.MDC;

/**
 * a operation log listener
 * <p>
 * 实现  <code>IOperationListener</code>接口的监听器，对交易事件进行记录
 * </p>
 */
public class OperationLogListener extends AbstractOperationListener {
	/**
	 * Context key under which onBeforeExecuted stores the start time and onAfterExecuted reads it
	 * back.
	 */
	private static final String OP_START_TIME = "_op_start_time";

	/**
	 * Milliseconds after which an operation's cost is logged as an error; zero or less turns that
	 * check off.
	 */
	private long timeout = 20000;

	protected static Log opLog = LogFactory.getOpLog();

	@Override
	public String getEventListenerName() {
		return "对交易事件进行记录的监听器";
	}

	/**
	 * 交易结束后记录耗时，并将该操作移出栈
	 *
	 */
	@Override
	public void onAfterExecuted(IOperationEvent event) throws EventHandledException {
		// 弹出当前操作的流程信息
		SystemRuntimeDataHelper srdh = SystemRuntimeDataHelper.getCurInstance();
		srdh.popFlowActionInfo();

		IContext context = ((OperationEvent) event).getContext();
		Operation op = (Operation) ((OperationEvent) event).getOperation();


		long endTime = System.currentTimeMillis();
		long startTime = 0;
		try {
			// A missing or non-Long value throws here and is swallowed, leaving startTime at 0.
			startTime = Long.valueOf((Long) context.get(OP_START_TIME));
		} catch (Exception e) {
		}

		// A cost of -1 in the log means no start time was found; for example, start 1000 and end
		// 26000 give 25000, which is over the default 20000, so an error is logged.
		long costTime = -1;
		if (startTime != 0) {
			costTime = endTime - startTime;
			if (timeout > 0 && costTime > timeout) {
				opLog.error("->core4ctp:OperationLogListener", "execute operation [" + op.getType() + "] over time, it cost" + costTime + "ms");
			}
		}


		if (opLog.isDebugEnabled()) {
			opLog.debug("->core4ctp:Operation", "operation execute ended， cost |"
					+ costTime  + "|ms, free memory："
					+ "|" + Runtime.getRuntime().freeMemory() + "|");
		} else if (opLog.isInfoEnabled()) {
			opLog.info("->core4ctp:Operation", "operation execute ended，it cost |" + costTime + "|ms");
		}

		// 移除栈中该操作
		Stack<String> opNames = null;
        // The local stack is popped and then the MDCAdapter entry; a missing or empty stack skips
        // both.
        opNames =(Stack<String>) MDCAdapter.get("operationName");
		try {
			if (opNames != null && !opNames.isEmpty()) {
				opNames.pop();
				MDCAdapter.pop("operationName");
			}
		} catch (Exception e) {
			opLog
			.error(
					"->core4ctp:OperationLogListener",
					"exception occurred after executing the operation ["
							+ op.getType() + "] and pop out of the stack ", e);
		}
	}

    private static ISysLogger sysLogger = SysLoggerFactoryProvider.getFactory().getOperationLogger();

    /**
     * 交易开始执行前设置上下文参数
     *
     * @param event
     */
    @Override
    public void onBeforeExecuted(IOperationEvent event) throws EventHandledException {
        IContext context = ((OperationEvent) event).getContext();
        Operation op = (Operation) ((OperationEvent) event).getOperation();

        SystemRuntimeDataHelper srdh = SystemRuntimeDataHelper.getCurInstance();
        String opName = op.getType();

        String tid = srdh.getTransactionId();
        // Nested operations reuse one transaction id. A new UUID is made for an operation that runs
        // inside no flow or operation of this thread, and it is put under the MDC key "ID".
        if (null == tid || srdh.getFlowActionInfo().isEmpty()) {
            tid = UUIDGenerator.generate();
            srdh.setTransactionId(tid);
        }
        // This is pushed after the check above, so the first operation of a thread sees an empty
        // flow list and gets a new id.
        srdh.pushFlowActionInfo(null, opName);

        if (sysLogger.isSysEnabled()) {
            sysLogger.entry();
        }

        long start = System.currentTimeMillis();
        MDC.put("ID", tid);

        Stack<String> opNames = null;

        // Reuses the thread's name stack so nested operations stack their types; a new MDCStack is
        // made only when none is there.
        Object o = (Stack) MDCAdapter.get("operationName");
        if (o == null) {
            o = new MDCStack();
        }
        ((Stack) o).push(op.getType());
        MDCAdapter.put("operationName", o);

        try {
            // If reading sessCtx.user.id throws, sessCtx.userId is tried instead; a second failure
            // leaves userId unset.
            if (context.getValueAt("sessCtx.user.id") != null) {
                MDC.put("userId", (String) context.getValueAt("sessCtx.user.id"));
            }
        } catch (Exception e) {
            try {
                String id = (String) context.getValueAt("sessCtx.userId");
                MDC.put("userId", id);
            } catch (Exception ex) {

            }
        }


        if (opLog.isDebugEnabled()) {
            opLog.debug("->core4ctp:Operation", "operation begin execute, free memory："
                    + "|" + Runtime.getRuntime().freeMemory() + "|");
        } else if (opLog.isInfoEnabled()) {
            opLog.info("->core4ctp:Operation", "operation begin executing");
        }

        // The time taken before the MDC setup is what onAfterExecuted subtracts from its end time.
        context.put(OP_START_TIME, start);

    }

	@Override
	public void onExecuteThrowing(IOperationEvent event) {
		// Only forwards the exception to the system logger; the flow info and name stack are not
		// popped here.
		Exception e = ((OperationEvent) event).getException();
        if(sysLogger.isSysEnabled())
        {
            sysLogger.exception(null, e);
        }
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	@Override
	public String toString() {
		return "加载成功！timeout=" + this.timeout;
	}

}
