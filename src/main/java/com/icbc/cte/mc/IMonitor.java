/*
 * Contract for a monitor that is both a status counter and an event listener, bound to an
 * IResource, with methods to take a reading, test a value against a peak and reset the peak data;
 * it also names three monitors.
 */
package com.icbc.cte.mc;

import com.icbc.cte.base.counter.IStatusCounter;
import com.icbc.ctp.event.IEventListener;

public interface IMonitor extends IStatusCounter, IEventListener {

	String HTTP_CONNECTS_MONITOR_NAME = "HttpAmount";
	String OP_COUNT_MONITOR_NAME = "IntercurrentOpAmount";
	String ONLINE_USER_COUNT_NAME = "OnLineUserAmount";
	public IResource getResource();

	public void setResource(IResource resource);

	public String getResourceCode();

	public void doGet();

	public boolean isOverPeak(long value);

	public void clearPeakAndTimes();

}
