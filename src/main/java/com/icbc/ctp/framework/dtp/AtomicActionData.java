package com.icbc.ctp.framework.dtp;

import java.io.Serializable;

/**
 * The record of an atomic action of a business activity in the ITransactionDataStore.
 */
public class AtomicActionData implements Serializable {

	private static final long serialVersionUID = 960317359052382994L;

	/** Enlisted, nothing done yet. */
	public static final int STATUS_ENLISTED = 0;

	/** doPrepare done. */
	public static final int STATUS_PREPARED = 1;

	/** doCommit done. */
	public static final int STATUS_COMMITTED = 2;

	/** doRollback done. */
	public static final int STATUS_ROLLEDBACK = 3;

	/** doPrepare, doCommit or doRollback failed. */
	public static final int STATUS_FAILED = 4;

	/** Text of the Xid of the activity. */
	private String xid;

	private String actionSerialNo;

	/** Position in the activity, from 0; rollback goes from the highest. */
	private int actionIndex;

	/** Class name of the action. */
	private String actionClass;

	private String opName;

	private String opStepId;

	private int status;

	/** Milliseconds since 1970 when enlisted. */
	private long createTime;

	/** Milliseconds since 1970 of the last status change. */
	private long updateTime;

	/** Ext property "Ext0". */
	private String ext0;

	/** Ext property "Ext1". */
	private String ext1;

	/** Ext property "Ext2". */
	private String ext2;

	public String getXid() {
		return xid;
	}

	public void setXid(String xid) {
		this.xid = xid;
	}

	public String getActionSerialNo() {
		return actionSerialNo;
	}

	public void setActionSerialNo(String actionSerialNo) {
		this.actionSerialNo = actionSerialNo;
	}

	public int getActionIndex() {
		return actionIndex;
	}

	public void setActionIndex(int actionIndex) {
		this.actionIndex = actionIndex;
	}

	public String getActionClass() {
		return actionClass;
	}

	public void setActionClass(String actionClass) {
		this.actionClass = actionClass;
	}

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getExt0() {
		return ext0;
	}

	public void setExt0(String ext0) {
		this.ext0 = ext0;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}
}
