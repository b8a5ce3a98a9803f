/*
 * Holds the error-level table for one transaction: a sorted map from occurrence count to level
 * text, used to decide on which counts a message is sent. maxErrorCount is the largest configured
 * count and stays 0 for an empty table. count is a separate counter raised by addCount.
 */
package com.icbc.cte.mc.checker;

import java.util.Map;
import java.util.TreeMap;

/**   
 * @类名称:TransBean.java
 *  
 * @类描述:交易监控级别类
 * <pre>	 
 *	 字段 ：错误级别 Map<Integer(错误发生次数), String(级别信息)>; 执行次数
 *  </pre>    
 */

public class TransBean {
	private int count;

	private final TreeMap<Integer, String> mCount;

	private int maxErrorCount;

	public TransBean(Map<Integer, String> mCount) {
		this.mCount = new TreeMap<Integer, String>(mCount);
		if (mCount == null || mCount.isEmpty()) {
		} else {
			this.maxErrorCount = this.mCount.lastKey();
		}
	}

	/**
	 * Within the table, a message is sent only when the count is itself a configured key; beyond
	 * the table, on every multiple of the largest key. With keys {3,5,10}: 3 sends, 4 does not
	 * (its ceiling is 5), and 20 sends.
	 */
	public boolean isSendMsg(int errorCount) {
		if (errorCount == Integer.MAX_VALUE) {
			return true;
		}
		if (errorCount > this.maxErrorCount) {
			if (errorCount % this.maxErrorCount == 0) {
				return true;
			}
		} else {
			if (errorCount == this.mCount.ceilingKey(errorCount)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts at or above the largest key map to that key's level. A lower count that is not a key,
	 * such as 4 above, yields null.
	 */
	public String getCurLevel(int errorCount) {
		errorCount = errorCount >= this.maxErrorCount ? maxErrorCount
				: errorCount;
		return this.mCount.get(errorCount);
	}

	public int getCount() {
		return count;
	}

	public synchronized int addCount() {
		return ++count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
