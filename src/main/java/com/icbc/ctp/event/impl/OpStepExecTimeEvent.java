/*
 * Carries the measured run time of an operation step together with its procedure definition; the
 * parent class stores the type, step, definition and context.
 */
package com.icbc.ctp.event.impl;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.jdbc.reader.InputParam;
import com.icbc.ctp.jdbc.reader.procedure.ProcedureDefinition;

import java.util.List;

public class OpStepExecTimeEvent extends ProcedureEvent {

	public OpStepExecTimeEvent(String type, OperationStep opstep,
			IContext context, long time, ProcedureDefinition pd) {
		super(type, opstep, pd, context);
		// The value is stored as given, and ProcedureStatListener compares it directly with its
		// procedureTimeOut.
		this.execTime = time;
	}

	/**
	 * 执行时间
	 */
	private long execTime;

	public long getExecTime() {
		return execTime;
	}

	public void setExecTime(long execTime) {
		this.execTime = execTime;
	}

	public List<InputParam> getList() {
		List<InputParam> lp = this.getPd().getInputs();
		return lp;
	}
}
