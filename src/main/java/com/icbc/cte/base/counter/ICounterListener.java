package com.icbc.cte.base.counter;

/**
 * Callbacks run on the thread that changed the counter, after the change has been applied.
 */
public interface ICounterListener {

    /**
     * counter Add
     * 
     * @param counter
     */
	public void counterAdd(IStatusCounter counter);

    /**
     * counter Sub
     *
     * @param counter
     */
	public void counterSub(IStatusCounter counter);

    /**
     * counter Reset
     *
     * @param counter
     */
    public void counterReset(IStatusCounter counter);
    
    /**
     * counter Init
     * 
     * @param counter
     */
	public void counterInit(IStatusCounter counter);

}
