/*
 * Keeps per-interval sums of added values in a ring to give a recent rate and an all-time average,
 * both per second. addValue and getSpeed turn elapsed milliseconds into an interval number, call
 * update to zero the slots of intervals that passed unrecorded, then add to or read the ring.
 */
package net.sf.cindy.util;

/**
 * 此类用于方便的计算各种"速度",如每秒写入字节数,每秒写入消息数等 此类的 <code>getSpeed</code> 基于一段时间内的统计,而
 * <code>getAvgSpeed</code> 则基于开始后的所有统计
 * 
 *  
 */
public final class Speed {

	private final int refreshRate;

	private final int computeFactor;

	private final long values[];

	private final ElapsedTime time;

	private long totalValue;

	private long lastUpdateTimeFactor;

	private Speed(int refreshRate, int computeFactor) {
		this.refreshRate = refreshRate;
		this.computeFactor = computeFactor;

		// The two slots beyond computeFactor hold the current partial interval and the next one,
		// which update zeroes in advance.
		this.values = new long[computeFactor + 2];
		time = new ElapsedTime();
	}

	/**
	 * 构造一个速度统计实例
	 * 
	 * @param refreshRate
	 *            刷新频率,统计值刷新的频率,即多长时间统计一次的数值,
	 * @param period
	 *            基于多长"时间"的统计,对于 <code>getSpeed</code>, 如果当前时刻为t,一般只实际统计
	 *            t-period到t的期间数值
	 * @return 构造的速度统计实例
	 */
	public static Speed getInstance(int refreshRate, int period) {
		if (period < refreshRate)
			return null;
		// Integer division drops any remainder: period 5500 with refreshRate 1000 gives 5
		// intervals.
		return new Speed(refreshRate, period / refreshRate);
	}

	/**
	 * 由于方法 <code>getInstance(int,int)</code> refreshRate 默认为1000,period 默认为5000
	 * 
	 * @see #getInstance(int,int)
	 * @return 构造的速度统计实例
	 */
	public static Speed getInstance() {
		return Speed.getInstance(1000, 5000);
	}

	public synchronized void reset() {
		lastUpdateTimeFactor = 0;
		totalValue = 0;
		for (int i = 0; i < values.length; i++)
			values[i] = 0;
		time.reset();
	}

	private synchronized void update(long timeFactor) {
		// After a gap longer than the ring, only the last values.length intervals are cleared,
		// which zeroes every slot exactly once.
		if (lastUpdateTimeFactor < timeFactor - values.length)
			lastUpdateTimeFactor = timeFactor - values.length;
		for (long i = lastUpdateTimeFactor + 1; i <= timeFactor; ++i) {
			int index = Math.abs((int) (i % values.length));
			values[index] = 0;
		}
		values[Math.abs((int) ((timeFactor + 1) % values.length))] = 0;
		lastUpdateTimeFactor = timeFactor;
	}

	public void addValue(long value) {
		long timeFactor = time.getElapsedTime() / refreshRate;
		update(timeFactor);
		int index = Math.abs((int) (timeFactor % values.length));
		values[index] += value;
		totalValue += value;
	}

	public long getTotalValue() {
		return totalValue;
	}

	public long getElapsedTime() {
		return time.getElapsedTime();
	}

	public double getAvgSpeed() {
		long elapsedTime = time.getElapsedTime();
		if (totalValue == 0 && elapsedTime == 0)
			return 0.0;
		return (double) totalValue * 1000.0 / (double) elapsedTime;
	}

	public double getSpeed() {
		long timeFactor = time.getElapsedTime() / refreshRate;
		update(timeFactor);
		long sum = 0;
		// Sums the computeFactor completed intervals before the current one: with defaults 1000
		// and 5000 at 7300 ms, timeFactor is 7, intervals 2 to 6 are summed and the sum is divided
		// by 5 seconds.
		for (long i = timeFactor + 2; i < timeFactor + values.length; ++i) {
			int index = Math.abs((int) (i % values.length));
			sum += values[index];
		}
		return (double) sum * 1000.0 / (double) refreshRate
				/ (double) computeFactor;
	}
}
