package com.icbc.ctp.framework.dtp;

/**
 * A business activity: atomic actions that are committed together, or all undone in reverse
 * order when the activity rolls back.
 */
public interface IBusinessActivity {

	Xid getXid();

	/**
	 * A value recorded with the activity; keys "Ext0", "Ext1" and "Ext2" are stored.
	 */
	void addProperty(String key, String value);

	void begin();

	/** Adds an action; it is rolled back if the activity rolls back. */
	void enlist(IAtomicAction atomicAction);

	/** Prepares, then commits, each action; a failed prepare rolls the activity back. */
	void commit();

	/** Rolls back each action, the last enlisted first. */
	void rollback();
}
