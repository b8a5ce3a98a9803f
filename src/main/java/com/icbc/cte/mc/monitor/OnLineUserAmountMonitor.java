/*
 * Counts online users: a session-create event adds one and a session-destroy event subtracts one,
 * with the "OnLineUserAmount" resource used for the limit check.
 */
package com.icbc.cte.mc.monitor;

import com.icbc.cte.mc.IResource;
import com.icbc.cte.mc.util.MonitorManager;
import com.icbc.ctp.event.IEvent;
import com.icbc.ctp.event.exception.EventHandledException;

/**   
 * @类名称:OnLineUserAmountMonitor.java
 *  
 * @类描述:在线用户量的监控类
 * <pre>	 
 * 会话创建时加一，会话销毁时减一，统计在线用户量。
 *  </pre>    
 */

public class OnLineUserAmountMonitor extends DefaultResourceMonitor {

	@Override
	public String getEventListenerName() {
		return "OnLineUserAmountMonitor";
	}

	@SuppressWarnings("static-access")
	@Override
	public void handleEvent(IEvent event) throws EventHandledException {
		// The resource is bound on the first event after it exists in MonitorManager; earlier
		// events are logged and ignored. Unlike AllOPAmountMonitor, this monitor does not register
		// itself in the monitors map.
		if(this.resource == null) {
			IResource tResource = MonitorManager.getInstance().getResource("OnLineUserAmount");
			if(tResource==null) {
				ctpMxlog.info("->mx", "OnLineUserAmountMonitor.handleEvent:资源未初始化");
				return;
			} else {
				this.setResource(tResource);
			}
		}
		
		if(event.getEventType().equals("sessionCreateEventType")) {
			addAndSend(1);
		}
		
		if(event.getEventType().equals("sessionDestroyEventType")) {
			doSub(1);
		}

	}
}
