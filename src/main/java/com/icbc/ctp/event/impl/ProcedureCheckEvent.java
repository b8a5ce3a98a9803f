/*
 * Reports a procedure's result size together with the input parameters used, so
 * ProcedureStatListener.onOverFlowCheck can compare the size with maxResultSize and print the
 * inputs.
 */
package com.icbc.ctp.event.impl;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.jdbc.reader.InputParam;
import com.icbc.ctp.jdbc.reader.procedure.ProcedureDefinition;

import java.util.List;

public class ProcedureCheckEvent extends ProcedureEvent {
	private int size;
	private List<InputParam> inputList;

	public List<InputParam> getInputList() {
		return inputList;
	}

	public void setInputList(List<InputParam> inputList) {
		this.inputList = inputList;
	}

	public ProcedureCheckEvent(String type, List<InputParam> inputList,
			ProcedureDefinition pd, IContext context, int size) {
		// No operation step is passed, so the event holds only the definition and the context.
		super(type, null, pd, context);
		this.inputList = inputList;
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
