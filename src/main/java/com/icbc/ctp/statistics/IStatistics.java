/*
 * Contract for a periodic metric: a name and a period in seconds, computing and resetting, and
 * lifecycle control through start, restart and stop.
 */
package com.icbc.ctp.statistics;

public interface IStatistics
{
    /**
     * 获取指标名称
     * @return
     */
    public abstract String getName();

    /**
     * 获取统计周期时间
     * @return
     */
    public abstract long getPeriod();

    /**
     * 指标计算，计算结果已统一为字符串
     */
    public abstract void statistics();

    /**
     * 指标重置
     */
    public abstract void reset();

    /**
     * 指标计算的开始
     */
    public abstract void start();

    /**
     * 指标计算重新计算，会使得之前统计的结果会被重置为0，并重新开始
     */
    public abstract void restart();

    /**
     * Ends periodic computation; start may be called again afterwards.
     */
    public abstract void stop();
}
