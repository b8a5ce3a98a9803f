/*
 * Keeps subscriber records in a ConcurrentHashMap in front of the database store reached through
 * SubscriberInfoCacheLoader. The constructor preloads up to CACHE_MAX_SIZE rows. query reads the
 * cache first and, on a miss, asks the loader and caches any row it finds. subscribe validates its
 * input, writes to the database first and then caches while the cap allows. removeSubscribe drops
 * an entry from both stores, and queryAll always reads the database.
 */
package com.icbc.ctp.engine.event.persistence.db.impl;

import com.icbc.ctp.engine.event.api.subscribe.IEventSubscribe;
import com.icbc.ctp.engine.event.api.subscribe.SubscriberInfo;
import com.icbc.ctp.utility.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @desc 持久化订阅者实现
 *       基于数据库持久化，通过MyBatis实现
 */
public class DBEventSubscribe implements IEventSubscribe {

	/**
	 * 订阅者缓存
	 */
	private Map<String, SubscriberInfo> subscriberInfoCache;

	/**
	 * 缓存预加载器
	 */
	private SubscriberInfoCacheLoader loader;

	/**
	 * Caps both the number of rows the preload reads and the cache growth in subscribe.
	 */
	public static final int CACHE_MAX_SIZE = 20000;

	/**
	 * 构造方法
	 */
	public DBEventSubscribe() {
		subscriberInfoCache = new ConcurrentHashMap<String,SubscriberInfo>();

		loader = new SubscriberInfoCacheLoader();
		// Construction queries the database; a TranFailException in the preload is printed and
		// leaves the cache empty rather than failing the constructor.
		subscriberInfoCache.putAll(loader.preLoad());
	}

	/**
	 * 查询订阅信息
	 * 
	 * @param subscriberId
	 *            订阅者id
	 * @return 订阅信息
	 */
	public SubscriberInfo query(String subscriberId) {
		if (StringUtil.isNullOrBlank(subscriberId)) {
			throw new IllegalArgumentException("SubscriberId is null!");
		}

		SubscriberInfo info = subscriberInfoCache.get(subscriberId);
		if (info != null) {
			return info;
		}

		info = loader.get(subscriberId);
		if (info != null) {
			subscriberInfoCache.put(subscriberId, info);
		}

		return info;
	}

	/**
	 * 查询所有订阅信息
	 * 
	 * @return 订阅信息列表
	 */
	public SubscriberInfo[] queryAll() {
		Map<String, SubscriberInfo> map = loader.queryAll();

		return map.values().toArray(new SubscriberInfo[map.size()]);
	}

	/**
	 * 删除订阅信息
	 * 
	 * @param subscriberId
	 *            订阅者id
	 */
	public void removeSubscribe(String subscriberId) {
		if (StringUtil.isNullOrBlank(subscriberId)) {
			throw new IllegalArgumentException("SubscriberId is null!");
		}

		// The cache entry goes first, so if the database delete then throws IllegalStateException,
		// the next query reloads the row from the database.
		subscriberInfoCache.remove(subscriberId);

		loader.remove(subscriberId);
	}

	/**
	 * 添加订阅信息
	 * 
	 * @param info
	 *            SubscriberInfo
	 */
	public void subscribe(SubscriberInfo info) {
		if (info == null) {
			throw new IllegalArgumentException("SubscriberInfo is null!");
		}

		String subscriberId = info.getSubscriberId();
		if (StringUtil.isNullOrBlank(subscriberId)) {
			throw new IllegalArgumentException("SubscriberId is null!");
		}

		if ((info.getIncludeEvents() == null)
				|| (info.getIncludeEvents().length == 0)) {
			throw new IllegalArgumentException("IncludeEvents is null!");
		}

		// The database write comes first, so a failure there throws before the cache is touched.
		loader.put(info.getSubscriberId(),info);

		// Past 20000 cached entries, subscribe skips the cache, but a later query still caches the
		// row on its miss.
		if (subscriberInfoCache.size() > CACHE_MAX_SIZE) {
			return;
		}

		subscriberInfoCache.put(subscriberId, info);
	}
}
