package com.icbc.ctp.framework.dtp;

import java.io.Serializable;

/**
 * The record of a business activity in the ITransactionDataStore.
 */
public class BusinessActivityData implements Serializable {

	private static final long serialVersionUID = 937251780230280411L;

	/** Begun, not yet ended. */
	public static final int STATUS_ACTIVE = 0;

	/** Every action committed. */
	public static final int STATUS_COMMITTED = 1;

	/** Every action rolled back. */
	public static final int STATUS_ROLLEDBACK = 2;

	/** Commit or rollback of an action failed; the records stay for a later look. */
	public static final int STATUS_FAILED = 3;

	/** Text of the Xid. */
	private String xid;

	private int status;

	/** Milliseconds since 1970 when begun. */
	private long startTime;

	/** Milliseconds since 1970 when ended; 0 while active. */
	private long endTime;

	/** Property "Ext0" (the request's transaction id). */
	private String ext0;

	/** Property "Ext1". */
	private String ext1;

	/** Property "Ext2". */
	private String ext2;

	public String getXid() {
		return xid;
	}

	public void setXid(String xid) {
		this.xid = xid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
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
