/*
 * Singleton that keeps one StatOpAvgTimeBean per operation name in a concurrent map and adds each
 * reported execution time to it. getMTransAvgTime hands out the live map itself. clear empties it,
 * so later reports start new beans from zero.
 */
package com.icbc.cte.mc.checker;

import java.util.concurrent.ConcurrentHashMap;

/**   
 * @类名称:StatOpAvgTimeMonitor.java
 *  
 * @类描述:计算平均时间的单例类,内部按操作名保存StatOpAvgTimeBean，统计交易执行时间
 */

public class StatOpAvgTimeMonitor {

	private static StatOpAvgTimeMonitor statOpAvgTimeMonitor = new StatOpAvgTimeMonitor();

	/** The m transAvg time. */
	// 平均时间
	private final ConcurrentHashMap<String, StatOpAvgTimeBean> mTransAvgTime = new ConcurrentHashMap<String, StatOpAvgTimeBean>();

	public static StatOpAvgTimeMonitor getInstance() {
		return statOpAvgTimeMonitor;
	}

	/**
	 * Adds the oP excute time.
	 * 
	 * @param opName
	 *            the op name
	 * @param opExcuteTime
	 *            the op excute time
	 */
	public void addOPExcuteTime(String opName, long opExcuteTime) {
		StatOpAvgTimeBean statOpAvgTimeBean = null;
		// For a new name, the fresh bean receives the time before insertion. If putIfAbsent finds
		// that another thread inserted a bean first, that bean receives the time instead and the
		// fresh one is discarded, so the report is counted once.
		if (!mTransAvgTime.containsKey(opName)) {
			statOpAvgTimeBean = new StatOpAvgTimeBean();
			statOpAvgTimeBean.addTotalExcuteTime(opExcuteTime);
			StatOpAvgTimeBean existing = mTransAvgTime.putIfAbsent(opName, statOpAvgTimeBean);
			if (existing != null) {
				existing.addTotalExcuteTime(opExcuteTime);
			}
		} else {
			mTransAvgTime.get(opName).addTotalExcuteTime(opExcuteTime);
		}
	}

	public ConcurrentHashMap<String, StatOpAvgTimeBean> getMTransAvgTime() {
		return mTransAvgTime;
	}

	/**
	 * Clear.
	 */
	public void clear() {
		this.mTransAvgTime.clear();
	}

}
