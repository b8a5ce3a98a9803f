/*
 * Plain holder of one threshold and its HHmmss window. All three values stay text, and nothing
 * here checks their format or compares the times.
 */
package com.icbc.ctp.statistics;

/**
 * 统计阀值：在 beginTime 到 endTime（HHmmss，含两端）之间生效的阀值
 */
public class Valve {

	/**
	 * 阀值
	 */
	private String value;

	/**
	 * 生效开始时间 HHmmss
	 */
	private String beginTime;

	/**
	 * 生效结束时间 HHmmss
	 */
	private String endTime;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	/**
	 * No check ties endTime to beginTime; any order is stored as given.
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String toString() {
		return "Valve[value=" + value + ", beginTime=" + beginTime + ", endTime=" + endTime + "]";
	}
}
