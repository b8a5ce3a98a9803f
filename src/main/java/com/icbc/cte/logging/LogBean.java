package com.icbc.cte.logging;

import java.io.Serializable;

/**
 * One monitoring record on its way to the monitoring working tasks: the level selects the task,
 * the type is the event code or report tag, the operation name is the transaction code of an
 * error event, and the message is the report (an XML packet) to send.
 */
public class LogBean implements Serializable {

	private static final long serialVersionUID = -4529731553720410718L;

	private final int level;

	private final String type;

	private final String opName;

	private Object message;

	public LogBean(int level, String type, String opName, Object message) {
		this.level = level;
		this.type = type;
		this.opName = opName;
		this.message = message;
	}

	public int getLevel() {
		return level;
	}

	public String getType() {
		return type;
	}

	public String getOpName() {
		return opName;
	}

	public Object getMessage() {
		return message;
	}

	public void setMessage(Object message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "LogBean[level=" + level + ", type=" + type + ", opName=" + opName + "]";
	}
}
