package com.icbc.cte.base.counter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * Default status counter implementation for operation, or anything else.
 */

public class DefaultStatusCounter extends AbstractStatusCounter{

    /**
     * peek count
     */
    private int peakValue=0;

    /**
     * valve value
     */
    private int valve;

    /**
     * occur time string
     */
    private String occurTime="";

    /**
     * simple date format
     */
    private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * counter listener, interface
     */
    private ICounterListener counterListener; 
    
    private Object dataColl;
    private long overFlowTimeStamp;
    /**
     * @return Returns the peakValue.
     */
    public int getPeakValue() {
        // The highest value reached since the last reset; sub never lowers it.
        return peakValue;
    }
    /**
     * @param peakValue The peakValue to set.
     */
    public synchronized void setPeakValue(int peakValue) {
        // Only a strictly higher value updates the peak and occurTime, so repeating the same peak
        // keeps the time it was first reached.
        if(peakValue>this.peakValue){
            occurTime=simpleDateFormat.format(new Date());
            this.peakValue = peakValue;
        }
    }
    /**
     * Clears the peak value and its occur time; the counter stays.
     */
    public synchronized void clearPeakValue() {
        this.peakValue = 0;
        this.occurTime = "";
    }
    /**
     * @return Returns the valve.
     */
    public int getValve() {
        return valve;
    }
    
    /**
     * count add
     */
   public void add() {
    	super.add();    	
        // The peak is checked after the add has been applied and its events dispatched.
        setPeakValue(this.getCounter());
    }
    
    /**
     * count add
     */
   public void add(int step) {
    	super.add(step);    	
        setPeakValue(this.getCounter());
    }
    /**
     * set valve value
     * @param valve
     */
    public void setValve(int valve) {        
        this.valve = valve;
    }
    
    /**
     * constructor
     *
     */
    public DefaultStatusCounter() {
        
    }
    
    /**
     * constructor with valve value
     * 
     * @param valve
     */
    public DefaultStatusCounter(int valve){
        this(0, valve);
    }
    
    /**
     * constructor with valve and number value
     * 
     * @param number
     * @param valve
     */
    public DefaultStatusCounter(int number, int valve){
        // The starting number does not count as a peak until the next add or setCounter.
        // super(number) calls dispatchInitEvent before valve is assigned.
        super(number);
        this.valve = valve;
    }
    
    /**
     * set counter listener
     * 
     * @param counterListener
     */
    public void setCounterListener(ICounterListener counterListener){
        this.counterListener = counterListener;
    }

    /**
     * @return counter listener
     */
    public ICounterListener getCounterListener(){
        return counterListener;
    }
    
    /**
     * dispatch counter listener abstract
     * 
     */
    protected void dispatchAddEvent(IStatusCounter is) {
        // The single counterListener is notified before the registered list.
        if (counterListener != null) {
            counterListener.counterAdd(this);
        }
        if (listeners.size() > 0) {
            Iterator it = listeners.iterator(); // listeners can't mulit-thread
            while (it.hasNext()) {
                ICounterListener cl = (ICounterListener)it.next();
                cl.counterAdd(this);
            }
        }
    }

    /**
     * dispatchSubEvent abstract
     *
     */
    protected void dispatchSubEvent(IStatusCounter is) {
        if (counterListener != null) {
            counterListener.counterSub(this);
        }
        if (listeners.size() > 0) {
            Iterator it = listeners.iterator();
            while (it.hasNext()) {
                ICounterListener cl = (ICounterListener)it.next();
                cl.counterSub(this);
            }
        }
    }

    /**
     * dispatchResetEvent abstract
     * 
     */
    protected void dispatchResetEvent(IStatusCounter is) {
        if (counterListener != null) {
            counterListener.counterReset(this);
        }
        if (listeners.size() > 0) {
            Iterator it = listeners.iterator();
            while (it.hasNext()) {
                ICounterListener cl = (ICounterListener)it.next();
                cl.counterReset(this);
            }
        }       
    }
    
    /**
     * dispatchInitEvent abstract
     * 
     */
    protected void dispatchInitEvent(IStatusCounter is) {

    }

    /**
     * @return Returns the occurTime.
     */
    public String getOccurTime() {
        return occurTime;
    }


    /** 
     * set the counter directly and update the peak value
     */
    public void setCounter(int counter) {
    	// Bypasses the zero floor and dispatches no event, but still raises the peak when higher.
    	this.counter = counter;
    	setPeakValue(counter);
    }
    /** 
     * @see AbstractStatusCounter#reset()
     */
	public synchronized void reset() {
        // Cleared before super.reset so reset listeners already see a zero peak and an empty
        // occurTime.
        this.peakValue = 0;//将峰值计数也一并清零
        this.occurTime = "";//occurTime的清零
		super.reset();
	}
	
	public long getOverFlowTimeStamp() {
		return overFlowTimeStamp;
	}
	
	public void setOverFlowTimeStamp(long overFlowTimeStamp) {
		// Stored only; nothing in this class sets it.
		this.overFlowTimeStamp = overFlowTimeStamp;
	}
	public void setDataColl(Object dataColl) {
		this.dataColl = dataColl;
	}

	public Object getDataColl() {
		return dataColl;
	}
}
