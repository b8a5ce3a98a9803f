/*
 * Batch setter variant whose callbacks may signal an early end.
 */
package com.icbc.ctp.jdbc.core;

public interface InterruptibleBatchPreparedStatementSetter extends BatchPreparedStatementSetter {
	/**
	 * 在每次调用的时候判断Batch是否已经完结，这个方法用来支持非连续的插入和更新
	 */
	boolean isBatchExhausted(int index);

}
