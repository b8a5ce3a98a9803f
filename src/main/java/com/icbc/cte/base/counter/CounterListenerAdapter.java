/*
 * A no-op ICounterListener: all four callbacks do nothing, so a subclass overrides only the events
 * it needs. It also holds an optional dataColl object and a shared monitor log.
 */
package com.icbc.cte.base.counter;

import com.icbc.cte.logging.IMonitorLog;
import com.icbc.cte.logging.LogFactory;

public class CounterListenerAdapter implements ICounterListener{
	
	protected static IMonitorLog monitorLog = LogFactory.getMonitorLog();
    protected Object dataColl;

    public CounterListenerAdapter(Object dataColl){
        this.dataColl=dataColl;
    }
    
    public CounterListenerAdapter(){    	
    }

    public void counterAdd(IStatusCounter counter) {

    }

    public void counterSub(IStatusCounter counter) {

    }

    public void counterReset(IStatusCounter counter) {
        
    }

	public void counterInit(IStatusCounter counter) {
	    
		
	}
    
}
