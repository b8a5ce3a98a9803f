/*
 * Plain holder of one statistic's settings. Each value is stored and returned as given, with no
 * parsing or checks, so the period stays text.
 */
package com.icbc.ctp.statistics;

import java.util.List;
import java.util.Map;

/**
 * 统计参数：统计名称、统计周期（秒）和按交易码分的阀值（"*" 为默认）
 */
public class StatisticsParam {

	/**
	 * 统计名称
	 */
	private String name;

	/**
	 * 统计周期（秒）
	 */
	private String period;

	/**
	 * 阀值，key 为交易码，"*" 为默认
	 */
	private Map<String, List<Valve>> valve;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public Map<String, List<Valve>> getValve() {
		return valve;
	}

	/**
	 * Stores the caller's map itself, not a copy, so later changes to that map show here; null is
	 * accepted.
	 */
	public void setValve(Map<String, List<Valve>> valve) {
		this.valve = valve;
	}

	public String toString() {
		return "StatisticsParam[name=" + name + ", period=" + period + ", valve=" + valve + "]";
	}
}
