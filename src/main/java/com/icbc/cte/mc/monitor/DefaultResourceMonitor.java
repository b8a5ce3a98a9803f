/*
 * Base class for resource monitors. It keeps a numeric counter inherited from
 * DefaultStatusCounter, compares it with the bound resource's limit, and logs warnings through the
 * monitor log at selected repeat counts. Subclasses bind a resource with setResource, then change
 * the counter with addAndSend, getAndSend or doSub; every change is skipped while collection
 * switch "1" is closed. Each time the counter is at or over the limit after a rise or a set,
 * occTimes grows by one, and the keys of the resource's level-and-occurrence map decide whether
 * that occurrence produces a message. clearPeakAndTimes and reset restart the occurrence count.
 */
package com.icbc.cte.mc.monitor;

import com.icbc.cte.base.counter.DefaultStatusCounter;
import com.icbc.cte.logging.IMonitorLog;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.mc.IMonitor;
import com.icbc.cte.mc.IResource;
import com.icbc.cte.mc.resource.Resource;
import com.icbc.cte.mc.util.MonitorManager;
import com.icbc.ctp.event.IEvent;
import com.icbc.ctp.event.exception.EventHandledException;

import java.util.concurrent.atomic.AtomicInteger;

/**   
 * @类名称:DefaultResourceMonitor.java
 *  
 * @类描述:资源监控类
 * <pre>	 
 *	  1.doGet方法，用于获取上一指标执行的统计后，或者初始化
 *	  2.addAndSend(int step)，增加统计值，超过限值时记日志
 *	  3.doSub(int step) 减少统计值
 *	  4.reset(),重置
 *  </pre>    
 */

public class DefaultResourceMonitor extends DefaultStatusCounter implements
		IMonitor {

	protected IMonitorLog log = LogFactory.getMonitorLog();

	protected Log ctpMxlog = LogFactory.getCtpMxLog();
	/**
	 * 资源对象
	 */
	protected IResource resource;

	/**
	 * 超过限值的次数计数
	 */
	protected AtomicInteger occTimes = new AtomicInteger(0);

	/**
	 * 最小次数阈值，设置资源时按资源的级别与出现次数映射重新赋值
	 */
	protected int minOccTimes = 0;

	/**
	 * 最大次数阈值，设置资源时按资源的级别与出现次数映射重新赋值
	 */
	protected int maxOccTimes = 0;

	public DefaultResourceMonitor() {
		super();
	}

	/**
	 * Equality counts as reached: a counter of 100 with a limit of 100 is over peak.
	 */
	public boolean isOverPeak(long resValue) {
		return counter >= resValue;
	}

	public IResource getResource() {
		return resource;
	}

	/**
	 * The map's first and last keys become the minimum and maximum occurrence thresholds;
	 * isSendMsg uses the maximum.
	 */
	public void setResource(IResource resource) {
		this.resource = resource;
		this.minOccTimes = (Integer) resource.getLevelAndOccurTimesMap()
				.firstKey();
		this.maxOccTimes = (Integer) resource.getLevelAndOccurTimesMap()
				.lastKey();
	}

	public String getResourceCode() {
		if (resource != null) {
			return resource.getResourceCode();
		}
		return "";
	}

	/**
	 * do get.
	 */
	public void doGet() {
	}

	@Override
	public String getEventListenerName() {
		return "MxEventListener";
	}

	/**
	 * @see com.icbc.ctp.event.IEventListener#handleEvent(com.icbc.ctp.event.IEvent)
	 */
	@Override
	public void handleEvent(IEvent event) throws EventHandledException {

	}

	/**
	 * Adds the and send.
	 * 
	 * @param step
	 *            the step
	 */
	public void addAndSend(int step) {
		if (isCollecting()) {
			super.add(step);
			if (isOverPeak(resource.getLimit())) {
				compressLog();
			}
		}
	}

	/**
	 * Sets the counter and send.
	 * 
	 * @param count
	 *            the count
	 */
	public void getAndSend(int count) {
		if (isCollecting()) {
			setCounter(count);
			if (isOverPeak(resource.getLimit())) {
				compressLog();
			}
		}
	}

	public void doSub(int step) {
		if (isCollecting()) {
			super.sub(step);
		}
	}

	private boolean isCollecting() {
		return MonitorManager.getInstance().isCollectionSwitchOpen("1");
	}

	/**
	 * 判断是否应该发送消息
	 * 
	 * @param times
	 *            当前累计出现次数
	 * 
	 * @return 是否发送
	 */
	private boolean isSendMsg(int times) {
		// Same rule as TransBean: with keys {1,5,10}, occurrences 1, 5 and 10 log and 2 to 4 do
		// not. After 10, only 20, 30 and so on log.
		if (times == Integer.MAX_VALUE) {
			return true;
		}
		if (times > this.maxOccTimes) {
			if (times % this.maxOccTimes == 0) {
				return true;
			}
		} else {
			if (times == ((Integer) resource.getLevelAndOccurTimesMap().ceilingKey(times)).intValue()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compress log.
	 */
	protected void compressLog() {
		// occTimes counts over-limit updates since the last reset, not distinct crossings; each
		// addAndSend while still over the limit raises it again.
		int times = occTimes.addAndGet(1);
		if (isSendMsg(times)) {
			String message = null;
			// 根据出现次数和当前值生成告警消息
			message = ((Resource) resource).getMessage(times, counter + "");
			if (message != null) {
				log.resource(resource.getResourceCode(), message);
			}
		}
	}

	/**
	 * 清除峰值和次数计数
	 */
	public synchronized void clearPeakAndTimes() {
		// Synchronized, like reset, so the inherited clear and the occurrence reset run as one
		// step with respect to other synchronized callers.
		super.clearPeakValue();

		occTimes.set(0);
	}

	public synchronized void reset() {
		super.reset();
		occTimes.set(0);
	}

}
