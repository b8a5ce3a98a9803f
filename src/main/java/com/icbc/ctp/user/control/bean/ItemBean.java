/*
 * Serializable record of where one user session lives. Its four fields are plain strings with no
 * checks, and the port is kept as text.
 */
package com.icbc.ctp.user.control.bean;

import java.io.Serializable;

/**
 * 一个用户会话所在的位置：用户、会话及其所在服务器的地址和端口。
 */
public class ItemBean implements Serializable {

	/**
	 * A fixed serial version keeps earlier serialized items readable after compatible class
	 * changes; changing it makes them fail to load.
	 */
	private static final long serialVersionUID = 3270458143210694171L;

	private String userid;

	private String sessionid;

	private String serverip;

	private String serverport;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getServerip() {
		return serverip;
	}

	public void setServerip(String serverip) {
		this.serverip = serverip;
	}

	public String getServerport() {
		return serverport;
	}

	public void setServerport(String serverport) {
		this.serverport = serverport;
	}

	@Override
	public String toString() {
		// Fields are separated by spaces, and a null field prints as "null".
		return "ItemBean[userid=" + userid + " sessionid=" + sessionid + " serverip=" + serverip + " serverport="
				+ serverport + "]";
	}
}
