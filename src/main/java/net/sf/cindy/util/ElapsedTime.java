/*
 * Measures milliseconds since construction or the last reset, reading System.nanoTime when
 * available and System.currentTimeMillis otherwise.
 */
package net.sf.cindy.util;

/**
 * 高效获取两个事件之间的消耗的时间
 * 
 * 不支持多线程
 * 
 *  
 */
public final class ElapsedTime {

	/**
	 * Fixed once at class load; on JDK 1.4 the millisecond clock is used instead of nanoTime.
	 */
	private static final boolean SUPPORT_NANO_TIME = !Utils.isJdk14();

	private long startTime;

	public ElapsedTime() {
		if (SUPPORT_NANO_TIME) {
			startTime = System.nanoTime();
		} else {
			startTime = System.currentTimeMillis();
		}
	}

	/**
	 * 获取已经消耗的时间
	 * 
	 * @return 消耗的时间(ms)
	 */
	public long getElapsedTime() {
		if (SUPPORT_NANO_TIME) {
			// Nanoseconds are divided by one million and truncated, so 2,500,000 ns gives 2 ms.
			return (long) ((System.nanoTime() - startTime) / 1000000.0);
		} else {
			long currentTime = System.currentTimeMillis();
			// A wall clock set backwards yields 0 rather than a negative value.
			if (currentTime > startTime)
				return currentTime - startTime;
			else
				return 0l;
		}
	}

	/**
	 * 重置代表系统时间的系统启动时间到当前时间，即重新计数
	 * 
	 * 
	 * @return 返回上次重置到当前时间的ms数,用以检查是否误差过大
	 */

	public long reset() {
		long currentTime, elapsedTime;
		if (SUPPORT_NANO_TIME) {
			currentTime = System.nanoTime();
			elapsedTime = (long) ((currentTime - startTime) / 1000000.0);
		} else {
			currentTime = System.currentTimeMillis();
			if (currentTime > startTime)
				elapsedTime = currentTime - startTime;
			else
				elapsedTime = 0l;
		}
		// The new start is the same reading used for the result, so no time falls between two
		// intervals.
		startTime = currentTime;
		return elapsedTime;
	}

}
