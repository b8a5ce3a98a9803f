package com.icbc.cte.base.counter;

/**
 * add and sub ignore negative steps, and sub never takes the count below zero. setCounter changes
 * the count without notifying listeners.
 */
public interface IStatusCounter {

    /**
     * count add
     *
     * @param step
     */
    public void add(int step);

    /**
     * count add
     *
     */
    public void add();

    /**
     * count sub
     *
     * @param step
     */
    public void sub(int step);
    
    /**
     * count sub
     */
    public void sub();
    
    /**
     * add counter listener
     *
     * @param cl
     */
    public void addCounterListener(ICounterListener cl);

    /**
     * remove all of the counter listeners
     */
    public void removeAllCounterListener();

    /**
     * reset counter
     */
    public void reset();

    /**
     * @return count
     */
    public int getCounter();

    /**
     * set counter
     * @param counter
     */
    public void setCounter(int counter);

    /**
     * set peak value
     * @param peakValue
     */
    public void setPeakValue(int peakValue);

    /**
     * @return Returns the peakValue.
     */
    public int getPeakValue();

    /**
     * @return Returns the valveValue.
     */
    public int getValve();

    /**
     * set valve value
     * @param valve
     */
    public void setValve(int valve);

    /**
     * @return Returns the occurTime.
     */
    public String getOccurTime();

    /**
     * @param name
     *            The name to set.
     */
    public void setName(String name);

    /**
     * @return Returns the name.
     */
    public String getName();
    
    /**
     * A plain value kept for callers; the counter does not compute it itself.
     */
    public long getOverFlowTimeStamp();
    public void setOverFlowTimeStamp(long timestamp);
}
