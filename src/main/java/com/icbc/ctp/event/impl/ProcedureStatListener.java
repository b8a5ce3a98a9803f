/*
 * Tracks stored procedure calls through the procedure event chain, and handleEvent routes four
 * event types to handlers. The start handler puts the procedure id and name into the MDC, and the
 * end handler removes them, with debug logging of the inputs. The time and size checks log an
 * error with the inputs when the run time or the result size passes a configured limit. Errors
 * while formatting the inputs are printed, not thrown.
 */
package com.icbc.ctp.event.impl;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.event.IEvent;
import com.icbc.ctp.event.IOpStepEvent;
import com.icbc.ctp.event.IProcedureEventListener;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.jdbc.CTPCallableStatementCallback;
import com.icbc.ctp.jdbc.reader.procedure.ProcedureDefinition;

import org.slf4j.MDC;

public class ProcedureStatListener implements IProcedureEventListener {
	private static Log procedureLog = LogFactory.getProcedureLog();
	/**
	 * Held in milliseconds: the setter takes seconds and multiplies by 1000, while the getter
	 * returns the stored value, so setting 50 gives 50000.
	 */
	private int procedureTimeOut = 50000;
	/**
	 * Result sizes above this count are logged as errors by onOverFlowCheck.
	 */
	private int maxResultSize = 500;

	public int getProcedureTimeOut() {
		return procedureTimeOut;
	}

	public void setProcedureTimeOut(int procedureTimeOut) {
		this.procedureTimeOut = procedureTimeOut * 1000;
	}

	public int getMaxResultSize() {
		return maxResultSize;
	}

	public void setMaxResultSize(int maxResultSize) {
		this.maxResultSize = maxResultSize;
	}

	@Override
	public void onAfterExecuted(IOpStepEvent event)
			throws EventHandledException {
		if (procedureLog.isDebugEnabled()) {
			// The definition is read only when debug is on, so the cast is skipped otherwise.
			ProcedureDefinition pd = ((ProcedureEvent) event).getPd();
			try {
				procedureLog.debug("->OpStep:ProcedureStatListener",
						CTPCallableStatementCallback.showInput(pd.getInputs(),
								event.getContext()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Clears the MDC keys set by onBeforeExecuted, whether or not the debug log ran.
		MDC.remove("procedureDef");
		MDC.remove("procedureName");
	}

	@Override
	public void onBeforeExecuted(IOpStepEvent event)
			throws EventHandledException {
		ProcedureDefinition pd = ((ProcedureEvent) event).getPd();
		MDC.put("procedureDef", pd.getId());
		MDC.put("procedureName", pd.getProcedureName());
	}

	@Override
	public void onExecuteTimeCheck(IOpStepEvent event)
			throws EventHandledException {
		OpStepExecTimeEvent osete = (OpStepExecTimeEvent) event;
		if (procedureLog.isErrorEnabled()) {
			// The check is strictly greater, so a time equal to the limit is not logged.
			if (osete.getExecTime() > procedureTimeOut) {
				try {
					procedureLog.error("->OpStep:ProcedureStatListener",
							"execute time-consuming：|" + osete.getExecTime()
									+ "|"
									+ CTPCallableStatementCallback.showInput(
											osete.getList(),
											osete.getContext()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onOverFlowCheck(IOpStepEvent event)
			throws EventHandledException {
		ProcedureCheckEvent pce = (ProcedureCheckEvent) event;
		// For example, 501 rows against the default 500 is logged, while 500 is not.
		if (pce.getSize() > maxResultSize) {
			if (procedureLog.isErrorEnabled()) {
				try {
					procedureLog.error("->OpStep:ProcedureStatListener",
							"result set over the limit|" + pce.getSize()
									+ "|"
									+ CTPCallableStatementCallback.showInput(
											pce.getInputList(),
											pce.getContext()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public String getEventListenerName() {
		return "存储过程监听链";
	}

	@Override
	public void handleEvent(IEvent event) throws EventHandledException {
		// Dispatches on the event type string, and any other type is ignored; each branch casts
		// the event, so a mismatched event class fails with ClassCastException.
		if ("procedureStart".equals(event.getEventType())) {
			this.onBeforeExecuted((IOpStepEvent) event);
		} else if ("procedureEnd".equals(event.getEventType())) {
			this.onAfterExecuted((IOpStepEvent) event);
		} else if ("procedureSize".equals(event.getEventType())) {
			this.onOverFlowCheck((IOpStepEvent) event);
		} else if ("procedureExecTime".equals(event.getEventType())) {
			this.onExecuteTimeCheck((IOpStepEvent) event);
		}

	}

	@Override
	public String toString() {
		return "加载成功！procedureTimeOut=" + this.procedureTimeOut
				+ " maxResultSize=" + this.maxResultSize;
	}

}
