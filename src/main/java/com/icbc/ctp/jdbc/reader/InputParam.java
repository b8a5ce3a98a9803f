package com.icbc.ctp.jdbc.reader;

/**
 * One input of a SQL or procedure definition: the context path of the value (src) and an optional
 * type (null, clob, blob or struct:SQLTYPE:java.Class).
 */
public class InputParam {

	private String src;

	private String type;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String toString() {
		return "InputParam[src=" + src + ",type=" + type + "]";
	}
}
