package com.icbc.ctp.framework.dtp;

import java.util.Map;

/**
 * One step of a business activity: prepared and committed with the activity, or rolled back
 * (undone) when the activity fails.
 */
public interface IAtomicAction {

	String getOpName();

	void setOpName(String opName);

	String getOpStepId();

	void setOpStepId(String opStepId);

	String getActionSerialNo();

	void setActionSerialNo(String actionSerialNo);

	/**
	 * Extra values recorded with the action; keys "Ext0", "Ext1" and "Ext2" are stored.
	 */
	Map<String, String> getExtProperties();

	TransactionContext getTransactionContext();

	void setTransactionContext(TransactionContext transactionContext);

	/** First phase of commit; a failure here rolls the activity back. */
	void doPrepare();

	void doCommit();

	/** Undoes what the step did. */
	void doRollback();
}
