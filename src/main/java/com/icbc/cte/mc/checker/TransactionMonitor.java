/*
 * Hands out one TransBean per event code and transaction code, creating it on first request from
 * the error-level table configured in MonitorManager. Lookups go through a two-level concurrent
 * map, first by event code and then by transaction code. A bean is built only when a non-empty
 * table is found for the exact transaction code or, failing that, for "*" under the same event
 * code. Concurrent first requests settle on one stored bean through putIfAbsent, and clear drops
 * all beans so the next request rebuilds them from the current configuration.
 */
package com.icbc.cte.mc.checker;

import com.icbc.cte.mc.util.MonitorManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**   
 * @类名称:TransactionMonitor.java
 *  
 * @类描述:交易监控类
 * <pre>	 
 *	 
 *		按交易场景(eventcode)和交易码(transcode)维护TransBean，保存在
 *		ConcurrentHashMap<String, ConcurrentHashMap<String, TransBean>> mTransError中。
 *		getTransLevelMap()根据交易场景和交易码从MonitorManager的配置中取得错误级别，
 *		未配置该交易码时使用"*"的配置。
 *		getTransBean(String eventcode, String transcode)返回对应的TransBean对象，
 *		用于获取错误级别和判断是否发送消息。
 *  </pre>    
 */
public class TransactionMonitor {

	private static TransactionMonitor transMonitor = new TransactionMonitor();

	private final ConcurrentHashMap<String, ConcurrentHashMap<String, TransBean>> mTransError = new ConcurrentHashMap<String, ConcurrentHashMap<String, TransBean>>();

	public static TransactionMonitor getInstance() {
		return transMonitor;
	}

	/**
	 * Returns null when no table applies or when any step throws. The result is always read back
	 * from mTransError, so every caller gets the bean that won any insertion race.
	 */
	public TransBean getTransBean(String eventcode, String transcode) {
		Map<Integer, String> mCount = null;
		mCount = getTransLevelMap(eventcode, transcode);
		if (mCount == null) {
			return null;
		}
		ConcurrentHashMap<String, TransBean> mTransCode = null;
		TransBean tBean = null;
		try {
			// The inner map exists but may lack this code; putIfAbsent keeps an entry another
			// thread stored in between.
			if (mTransError.containsKey(eventcode)) {
				mTransCode = (ConcurrentHashMap<String, TransBean>) mTransError
						.get(eventcode);
				if (!mTransCode.containsKey(transcode)) {
					tBean = new TransBean(mCount);
					mTransCode.putIfAbsent(transcode, tBean);
				}
			} else {
				mTransCode = new ConcurrentHashMap<String, TransBean>();
				tBean = new TransBean(mCount);
				mTransCode.putIfAbsent(transcode, tBean);
				// A caller that lost the race for the event code puts its bean in the winner's map.
				ConcurrentHashMap<String, TransBean> stored = mTransError.putIfAbsent(eventcode, mTransCode);
				if (stored != null) {
					stored.putIfAbsent(transcode, tBean);
				}
			}
			return (TransBean) mTransError.get(eventcode).get(transcode);
		} catch (Exception e) {
			return null;
		}
	}

	// 判断eventcode是否存在，不存在返回null
	private Map<Integer, String> getTransLevelMap(String eventcode,
			String transcode) {
		Map<String, Map<String, Map<Integer, String>>> tradesMap = null;
		Map<Integer, String> mCount = null;
		
		// Empty or null codes never reach the configuration.
		if (("".equals(eventcode)) || (eventcode == null) || ("".equals(transcode)) || (transcode == null) ) {
			return null;
		} else {
			tradesMap = MonitorManager.getInstance().getTradesMap();
			mCount = getTransLevelMap(tradesMap, eventcode, transcode);
			if (mCount == null || mCount.isEmpty()) {
				// Example: if event "E1" has no entry for transcode "T9", the "*" entry of "E1" is
				// used. A missing "E1" makes both lookups return null.
				mCount = getTransLevelMap(tradesMap, eventcode, "*");
				if (mCount == null || mCount.isEmpty()) {
					return null;
				}
			}
		}
		return mCount;
	}

	private Map<Integer, String> getTransLevelMap(
			Map<String, Map<String, Map<Integer, String>>> tradesMap,
			String eventcode, String transcode) {
		// A missing event code makes the first get return null; the exception from calling get on
		// it is turned into null here.
		try {
			return tradesMap.get(eventcode).get(transcode);
		} catch (Exception e) {
			return null;
		}
	}

	public void clear() {
		this.mTransError.clear();
	}

	public Map<String, ConcurrentHashMap<String, TransBean>> getTransErrorMap() {
		return mTransError;
	}

}
