package com.icbc.cte.base.counter;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import java.util.Vector;

/**
 * Abstract status counter implementation, the actual implementation must
 * override the dispatchAddEvent/dispatchSubEvent/dispatchResetEvent method.
 */

public abstract class AbstractStatusCounter implements IStatusCounter {

    /**
     * Floored at zero by sub, so it never goes negative through add or sub.
     */
    protected int counter = 0;
    protected String name;

    private static Log ctpLog = LogFactory.getCtpLog();

	/**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }
    /**
     * @param name
     *            The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * listener list
     */
    protected Vector listeners = new Vector();


    /**
     * Runs before subclass field initializers, so dispatchInitEvent overrides must not rely on
     * subclass fields.
     */
    public AbstractStatusCounter() {
    	dispatchInitEvent(this);
    }

    public AbstractStatusCounter(int number) {
        counter = number;
    	dispatchInitEvent(this);
    }

    /**
     * add count
     *
     * @param step add count
     */
    public void add(int step) {
    	// negative steps are ignored
    	int temp = step;
    	// A negative step is treated as 0, but the add event is still dispatched.
    	if(step<0){
            temp = 0;
    	}    	
    	
        // The update holds the listeners lock; the event is dispatched after the lock is released.
        synchronized (listeners) {
        	counter += temp;
        }
        dispatchAddEvent(this);
    }

    /**
     * add 1
     *
     */
    public void add() {
        add(1);
    }

    /**
     * sub count
     *
     * @param step
     */
    public void sub(int step) {
    	// negative steps are ignored
    	int temp = step;
    	if(step<0){
            temp = 0;
    	}
    	
        synchronized (listeners) {
        	counter -= temp;
        
        	// Clamped after subtracting: with counter 2, sub(5) leaves 0 and logs at debug level.
        	if(counter<0){
        		counter=0;
        		ctpLog.debug("->mx","the value of counter ["+this.getName()+"] is negative");
        	}
        }
        dispatchSubEvent(this);
    }

    /**
     * sub 1
     *
     */
    public void sub() {
        sub(1);
    }

    /**
     * count
     *
     * @return int
     */
    public int getCounter() {
        return counter;
    }

    /**
     * add listener
     *
     * @param cl
     */
    public void addCounterListener(ICounterListener cl) {
        listeners.add(cl);
    }

    /**
     * remove all of the listeners
     */
    public void removeAllCounterListener(){
    	listeners.clear();
    }

    /**
     * dispatchAddEvent abstract
     *
     */
    protected abstract void dispatchAddEvent(IStatusCounter is);

    /**
     * dispatchSubEvent abstract
     *
     */
    protected abstract void dispatchSubEvent(IStatusCounter is);

    /**
     * dispatchResetEvent abstract
     *
     */
    protected abstract void dispatchResetEvent(IStatusCounter is);

    /**
     * dispatchInitEvent abstract
     *
     */
    protected abstract void dispatchInitEvent(IStatusCounter is);

    /**
     * reset the counter
     */
	public synchronized void reset() {
		synchronized (listeners) {
			counter = 0;
		}
		// Listeners see the counter already at zero.
		dispatchResetEvent(this);
	}

}
