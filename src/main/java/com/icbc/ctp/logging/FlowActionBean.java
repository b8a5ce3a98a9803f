package com.icbc.ctp.logging;

import java.io.Serializable;

/**
 * One level of the running flow/operation nesting: the flow id (null for an operation started on
 * its own) and the action or operation name.
 */
public class FlowActionBean implements Serializable {

	private static final long serialVersionUID = 6208463297013591805L;

	private String flowId;

	private String actionName;

	public FlowActionBean(String flowId, String actionName) {
		this.flowId = flowId;
		this.actionName = actionName;
	}

	public String getFlowId() {
		return flowId;
	}

	public String getActionName() {
		return actionName;
	}

	@Override
	public String toString() {
		return flowId + ":" + actionName;
	}
}
