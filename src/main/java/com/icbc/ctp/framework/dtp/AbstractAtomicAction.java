/*
 * Holds the plain data of an atomic action, which BusinessActivity.enlist copies into the action's
 * stored record.
 */
package com.icbc.ctp.framework.dtp;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the atomic actions: keeps the action's data; subclasses write doPrepare, doCommit and
 * doRollback.
 */
public abstract class AbstractAtomicAction implements IAtomicAction {

	private String opName;

	private String opStepId;

	private String actionSerialNo;

	/**
	 * Created once and returned as is, so callers fill it through the getter; enlist copies only
	 * the keys "Ext0", "Ext1" and "Ext2".
	 */
	private final Map<String, String> extProperties = new HashMap<String, String>();

	/**
	 * Stored and returned only; nothing else in this class reads it.
	 */
	private TransactionContext transactionContext;

	public String getOpName() {
		return opName;
	}

	public void setOpName(String opName) {
		this.opName = opName;
	}

	public String getOpStepId() {
		return opStepId;
	}

	public void setOpStepId(String opStepId) {
		this.opStepId = opStepId;
	}

	public String getActionSerialNo() {
		return actionSerialNo;
	}

	public void setActionSerialNo(String actionSerialNo) {
		this.actionSerialNo = actionSerialNo;
	}

	public Map<String, String> getExtProperties() {
		return extProperties;
	}

	public TransactionContext getTransactionContext() {
		return transactionContext;
	}

	public void setTransactionContext(TransactionContext transactionContext) {
		this.transactionContext = transactionContext;
	}
}
