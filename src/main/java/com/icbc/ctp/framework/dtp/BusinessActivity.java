/*
 * Runs one business activity through begin, then enlist, then commit or rollback, after which
 * every further call is refused. commit prepares every action in enlistment order and commits them
 * only if all were prepared; rollback undoes them in reverse order. Each step updates the
 * in-memory AtomicActionData records and, when a store is present, the store as well. end
 * unregisters the activity from BusinessActivityManager and archives the records. Every public
 * method that changes state is synchronized on the activity.
 */
package com.icbc.ctp.framework.dtp;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The business activity BusinessActivityManager hands out. Each step is recorded through the data
 * store, if one was found:
 * <ul>
 * <li>begin inserts the activity, enlist each action;</li>
 * <li>each status change of an action updates it;</li>
 * <li>a committed activity is moved to the history, a rolled-back one to the reversed activities
 * (its actions to the history);</li>
 * <li>after a failed commit or rollback the active records stay, the failed actions marked so.</li>
 * </ul>
 */
class BusinessActivity implements IBusinessActivity {

	private static final Log logger = LogFactory.getLog(BusinessActivity.class);

	/**
	 * The status before begin. -1 lies outside every BusinessActivityData status, so checkActive
	 * rejects enlist, commit and rollback until begin has run.
	 */
	private static final int NEW = -1;

	private final Xid xid;

	private final ITransactionDataStore store;

	private final Map<String, String> properties = new HashMap<String, String>();

	private final List<IAtomicAction> actions = new ArrayList<IAtomicAction>();

	/**
	 * Parallel to actions: index i of both lists is the same action, and the record's actionIndex
	 * equals i.
	 */
	private final List<AtomicActionData> records = new ArrayList<AtomicActionData>();

	private int status = NEW;

	private long startTime;

	private long endTime;

	BusinessActivity(Xid xid, ITransactionDataStore store) {
		this.xid = xid;
		this.store = store;
	}

	public Xid getXid() {
		return xid;
	}

	public synchronized void addProperty(String key, String value) {
		properties.put(key, value);
	}

	public synchronized void begin() {
		if (status != NEW) {
			throw new CTPRuntimeException(EngineExceptionCode.CORE_90102, "Business activity " + xid + " has begun already.");
		}
		startTime = System.currentTimeMillis();
		// Set before the store insert so the record carries STATUS_ACTIVE. If the insert fails,
		// end marks the activity failed and unregisters it without touching the store.
		status = BusinessActivityData.STATUS_ACTIVE;
		if (store != null) {
			try {
				store.insertBusinessActivity(toData());
			} catch (Exception e) {
				end(BusinessActivityData.STATUS_FAILED);
				throw new CTPRuntimeException(EngineExceptionCode.CORE_90102, "Recording business activity " + xid
						+ " failed.", e);
			}
		}
	}

	public synchronized void enlist(IAtomicAction atomicAction) {
		checkActive();
		AtomicActionData data = new AtomicActionData();
		data.setXid(xid.getId());
		data.setActionSerialNo(atomicAction.getActionSerialNo());
		// Taken before the add below, so indexes run from 0: the third action enlisted gets 2.
		data.setActionIndex(actions.size());
		data.setActionClass(atomicAction.getClass().getName());
		data.setOpName(atomicAction.getOpName());
		data.setOpStepId(atomicAction.getOpStepId());
		data.setStatus(AtomicActionData.STATUS_ENLISTED);
		data.setCreateTime(System.currentTimeMillis());
		data.setUpdateTime(data.getCreateTime());
		Map<String, String> ext = atomicAction.getExtProperties();
		if (ext != null) {
			data.setExt0(ext.get("Ext0"));
			data.setExt1(ext.get("Ext1"));
			data.setExt2(ext.get("Ext2"));
		}
		// The store insert comes before the in-memory adds, so a failed insert leaves the action
		// unenlisted and the activity still active.
		if (store != null) {
			try {
				store.insertAction(data);
			} catch (Exception e) {
				throw new CTPRuntimeException(EngineExceptionCode.CORE_90102, "Recording atomic action "
						+ data.getActionSerialNo() + " of business activity " + xid + " failed.", e);
			}
		}
		actions.add(atomicAction);
		records.add(data);
	}

	public synchronized void commit() {
		checkActive();
		// First phase: any prepare failure marks that action failed and rolls back every action,
		// prepared or not, in reverse order. If that rollback also fails, its exception propagates
		// instead of the prepare one.
		for (int i = 0; i < actions.size(); i++) {
			try {
				actions.get(i).doPrepare();
				update(i, AtomicActionData.STATUS_PREPARED);
			} catch (RuntimeException e) {
				markFailed(i);
				logger.error("Preparing action " + records.get(i).getActionSerialNo() + " of business activity " + xid
						+ " failed; the activity is rolled back.", e);
				rollback();
				throw new CTPRuntimeException(EngineExceptionCode.CORE_90102, "Business activity " + xid
						+ " could not be prepared and was rolled back.", e);
			}
		}
		RuntimeException failure = null;
		// The second phase runs past failures. With three actions and the second failing, the
		// first and third are committed, the second is marked failed, the activity ends failed,
		// and the second's exception is the cause.
		for (int i = 0; i < actions.size(); i++) {
			try {
				actions.get(i).doCommit();
				update(i, AtomicActionData.STATUS_COMMITTED);
			} catch (RuntimeException e) {
				markFailed(i);
				logger.error("Committing action " + records.get(i).getActionSerialNo() + " of business activity "
						+ xid + " failed.", e);
				if (failure == null) {
					failure = e;
				}
			}
		}
		end(failure == null ? BusinessActivityData.STATUS_COMMITTED : BusinessActivityData.STATUS_FAILED);
		if (failure != null) {
			throw new CTPRuntimeException(EngineExceptionCode.CORE_90102, "Commit of business activity " + xid
					+ " failed.", failure);
		}
	}

	public synchronized void rollback() {
		checkActive();
		RuntimeException failure = null;
		// Runs from the last action enlisted down to index 0, continuing past failures and keeping
		// the first one as the cause.
		for (int i = actions.size() - 1; i >= 0; i--) {
			try {
				actions.get(i).doRollback();
				update(i, AtomicActionData.STATUS_ROLLEDBACK);
			} catch (RuntimeException e) {
				markFailed(i);
				logger.error("Rolling back action " + records.get(i).getActionSerialNo() + " of business activity "
						+ xid + " failed.", e);
				if (failure == null) {
					failure = e;
				}
			}
		}
		end(failure == null ? BusinessActivityData.STATUS_ROLLEDBACK : BusinessActivityData.STATUS_FAILED);
		if (failure != null) {
			throw new CTPRuntimeException(EngineExceptionCode.CORE_90102, "Rollback of business activity " + xid
					+ " failed.", failure);
		}
	}

	private void checkActive() {
		// After end the status is committed, rolled back or failed, so every later enlist, commit
		// or rollback is refused.
		if (status != BusinessActivityData.STATUS_ACTIVE) {
			throw new CTPRuntimeException(EngineExceptionCode.CORE_90102, "Business activity " + xid
					+ " is not active.");
		}
	}

	private void update(int index, int actionStatus) {
		AtomicActionData data = records.get(index);
		// The record changes in memory before the store call, so a failed store update still
		// leaves the new status in memory.
		data.setStatus(actionStatus);
		data.setUpdateTime(System.currentTimeMillis());
		if (store != null) {
			try {
				store.updateAction(data);
			} catch (Exception e) {
				throw new CTPRuntimeException(EngineExceptionCode.CORE_90102, "Recording atomic action "
						+ data.getActionSerialNo() + " of business activity " + xid + " failed.", e);
			}
		}
	}

	/** Marks the action failed; a failure to record that is only logged. */
	private void markFailed(int index) {
		try {
			update(index, AtomicActionData.STATUS_FAILED);
		} catch (RuntimeException e) {
			logger.error("Recording the failure of an action of business activity " + xid + " failed.", e);
		}
	}

	private void end(int endStatus) {
		// Status and endTime are set before toData so the archived record carries the end values.
		// The manager entry is removed before any store call, so a failing store can't leave the
		// activity registered.
		status = endStatus;
		endTime = System.currentTimeMillis();
		BusinessActivityManager.remove(xid);
		if (store == null || endStatus == BusinessActivityData.STATUS_FAILED) {
			return;
		}
		try {
			if (endStatus == BusinessActivityData.STATUS_COMMITTED) {
				store.insertHistoryBusinessActivity(toData());
			} else {
				store.insertReversedActivity(toData());
			}
			// Actions go to the history for either ending; then the active actions and the
			// activity are deleted, actions first.
			for (AtomicActionData data : records) {
				store.insertHistoryAction(data);
			}
			store.deleteActionsByXid(xid.getId());
			store.deleteActivityByXid(xid.getId());
		} catch (Exception e) {
			throw new CTPRuntimeException(EngineExceptionCode.CORE_90102, "Recording the end of business activity "
					+ xid + " failed.", e);
		}
	}

	private BusinessActivityData toData() {
		BusinessActivityData data = new BusinessActivityData();
		data.setXid(xid.getId());
		data.setStatus(status);
		data.setStartTime(startTime);
		data.setEndTime(endTime);
		data.setExt0(properties.get("Ext0"));
		data.setExt1(properties.get("Ext1"));
		data.setExt2(properties.get("Ext2"));
		return data;
	}
}
