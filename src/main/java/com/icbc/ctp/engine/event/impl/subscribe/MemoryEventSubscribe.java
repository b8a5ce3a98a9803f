/*
 * Keeps subscriptions in a concurrent in-memory map keyed by subscriber id, so adds, removals and
 * queries from several threads need no locking, and nothing outlives the process.
 */
package com.icbc.ctp.engine.event.impl.subscribe;

import com.icbc.ctp.engine.event.api.subscribe.IEventSubscribe;
import com.icbc.ctp.engine.event.api.subscribe.SubscriberInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * 事件的内存订阅。
 * </p>
 */
public class MemoryEventSubscribe implements IEventSubscribe {
	/*
	 * 订阅者ID与订阅信息的对应关系
	 */
	private Map<String, SubscriberInfo> subscriberInfoMap = new ConcurrentHashMap<String, SubscriberInfo>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.icbc.ctp.engine.event.api.subscribe.IEventSubscribe#query(java.lang
	 * .String)
	 */
	@Override
	public SubscriberInfo query(String subscriberId) {
		return subscriberInfoMap.get(subscriberId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.icbc.ctp.engine.event.api.subscribe.IEventSubscribe#queryAll()
	 */
	@Override
	public SubscriberInfo[] queryAll() {
		// Returns a snapshot array; if the map changes size meanwhile, toArray allocates a fitting
		// array instead.
		return subscriberInfoMap.values().toArray(
				new SubscriberInfo[subscriberInfoMap.size()]);
		
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.icbc.ctp.engine.event.api.subscribe.IEventSubscribe#removeSubscribe
	 * (java.lang.String)
	 */
	@Override
	public void removeSubscribe(String subscriberId) {
		// Removing an unknown id does nothing.
		subscriberInfoMap.remove(subscriberId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.icbc.ctp.engine.event.api.subscribe.IEventSubscribe#subscribe(com
	 * .icbc.ctp.engine.event.api.subscribe.SubscriberInfo)
	 */
	@Override
	public void subscribe(SubscriberInfo info) {
		// Subscribing again with the same id replaces the earlier info; a null id throws
		// NullPointerException because ConcurrentHashMap rejects null keys.
		subscriberInfoMap.put(info.getSubscriberId(),info);
	}

}
