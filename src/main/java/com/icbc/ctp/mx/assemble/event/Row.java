/*
 * Holds one name and its info text as a plain mutable pair; both fields start null.
 */
package com.icbc.ctp.mx.assemble.event;

/**
 * 报文行集中的一行：名称和信息
 */
public class Row {

	/**
	 * name 名称
	 */
	private String name;

	/**
	 * info 信息
	 */
	private String info;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
