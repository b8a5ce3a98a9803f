package com.icbc.ctp.logging;

import java.util.Stack;

/**
 * Runtime data of the request being served by the current thread: transaction id, client and user,
 * the nesting of flows and operations, the ARM (response time tracing) state and error flags.
 * Each thread has its own instance; data handed to another thread travels in the context
 * (MuoObjectUtil).
 */
public class SystemRuntimeDataHelper {

	private static final ThreadLocal<SystemRuntimeDataHelper> CURRENT = new ThreadLocal<SystemRuntimeDataHelper>() {
		@Override
		protected SystemRuntimeDataHelper initialValue() {
			return new SystemRuntimeDataHelper();
		}
	};

	private String transactionId;

	private String clientIp;

	private String userId;

	private String asynDebugId;

	private Stack<FlowActionBean> flowActionInfo = new Stack<FlowActionBean>();

	private String armId;

	private String armName;

	private int armSeqNo;

	private boolean armException;

	private boolean flowc;

	private boolean operationError;

	public static SystemRuntimeDataHelper getCurInstance() {
		return CURRENT.get();
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAsynDebugId() {
		return asynDebugId;
	}

	public void setAsynDebugId(String asynDebugId) {
		this.asynDebugId = asynDebugId;
	}

	public Stack<FlowActionBean> getFlowActionInfo() {
		return flowActionInfo;
	}

	public void setFlowActionInfo(Stack<FlowActionBean> flowActionInfo) {
		this.flowActionInfo = flowActionInfo;
	}

	/**
	 * Enters a flow (flowId, action) or an operation (null, operation name).
	 */
	public void pushFlowActionInfo(String flowId, String actionName) {
		flowActionInfo.push(new FlowActionBean(flowId, actionName));
	}

	/**
	 * Leaves the innermost flow or operation.
	 * 
	 * @return the entry left, or null when there is none
	 */
	public FlowActionBean popFlowActionInfo() {
		return flowActionInfo.isEmpty() ? null : flowActionInfo.pop();
	}

	public void clearFlowActionInfo() {
		flowActionInfo = new Stack<FlowActionBean>();
	}

	/**
	 * ARM tracing runs for the current unit once it has an ARM id.
	 */
	public boolean isArmEnable() {
		return armId != null;
	}

	public String getArmId() {
		return armId;
	}

	public void setArmId(String armId) {
		this.armId = armId;
	}

	public String getArmName() {
		return armName;
	}

	public void setArmName(String armName) {
		this.armName = armName;
	}

	public int getArmSeqNo() {
		return armSeqNo;
	}

	public void addArmSeqNo() {
		armSeqNo++;
	}

	public boolean isArmException() {
		return armException;
	}

	public void setArmException() {
		this.armException = true;
	}

	/**
	 * Ends the ARM state of a flow or of an operation run outside a flow: id, name, sequence and
	 * failure mark are reset, and the thread is no longer inside a flow.
	 */
	public void clearArmInfo() {
		armId = null;
		armName = null;
		armSeqNo = 0;
		armException = false;
		flowc = false;
	}

	/**
	 * Whether a flow (flowc) is running on this thread; its operations then leave ARM to the flow.
	 */
	public boolean isFlowc() {
		return flowc;
	}

	public void setFlowc(boolean flowc) {
		this.flowc = flowc;
	}

	public boolean isOperationError() {
		return operationError;
	}

	public void setOperationError() {
		this.operationError = true;
	}

	public void clearOperationError() {
		this.operationError = false;
	}
}
