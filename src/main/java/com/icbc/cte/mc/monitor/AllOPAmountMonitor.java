/*
 * Tracks how many operations are running at once. The counter rises on each operation-before event
 * and falls on each operation-after event, and the inherited addAndSend does the limit check.
 */
package com.icbc.cte.mc.monitor;

import com.icbc.cte.mc.IResource;
import com.icbc.cte.mc.util.MonitorManager;
import com.icbc.ctp.event.IEvent;
import com.icbc.ctp.event.exception.EventHandledException;

/**   
 * @类名称:AllOPAmountMonitor.java
 *  
 * @类描述:<交易量监控器>
 * <pre>	 
 *	 交易执行前加一，执行后减一，统计并发交易量
 *  </pre>    
 */

public class AllOPAmountMonitor extends DefaultResourceMonitor {

	@Override
	public String getEventListenerName() {
		return "AllOPAmountMonitor";
	}

	/**
	 * @see com.icbc.ctp.event.IEventListener#handleEvent(com.icbc.ctp.event.IEvent)
	 */
	@Override
	public void handleEvent(IEvent event) throws EventHandledException {
		// The resource is bound lazily on the first event; until it exists, events are ignored.
		// While unbound, the monitor registers itself under "IntercurrentOpAmount" on every call.
		if(this.resource == null) {
			IResource tResource = MonitorManager.getInstance().getResource("IntercurrentOpAmount");
			MonitorManager.getInstance().getMonitors().put("IntercurrentOpAmount", this);
			if(tResource==null) {
				ctpMxlog.info("->mx", "OnLineUserAmountMonitor.handleEvent:resources has not been initialized");
				return;
			} else {
				this.setResource(tResource);
			}
		}
		
		if(event.getEventType().equals("opExecuteBeforeType")) {
			addAndSend(1);
		}
		
		if(event.getEventType().equals("opExecuteAfterType")) {
			doSub(1);
		}
	}
}
