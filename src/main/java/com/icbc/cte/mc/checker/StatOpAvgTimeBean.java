/*
 * Accumulates a running total of execution time and a call count for one operation type; the two
 * values together give an average.
 */
package com.icbc.cte.mc.checker;

/**   
 * @类名称:StatOpAvgTimeBean.java
 *  
 * @类描述:统计每笔交易的执行总时间和执行次数
 * <pre>	 
 *	 totalExcuteTime执行总时间，addTotalExcuteTime(交易执行时间)总执行时间+交易执行时间，执行次数+1
 * 	 仅可以累加总时间和次数
 *  </pre>    
 */

public class StatOpAvgTimeBean {
	private int count;

	private long totalExcuteTime;

	/**
	 * Synchronized so the total and the count advance together under concurrent adds; the getters
	 * read without the lock.
	 */
	public synchronized void addTotalExcuteTime(long opExcuteTime) {
		this.totalExcuteTime += opExcuteTime;
		this.count++;
	}
	
	public int getCount() {
		return count;
	}

	public long getTotalExcuteTime() {
		return totalExcuteTime;
	}

}
