/*
 * Keeps one process-wide registry of event servers keyed by ID, reached through a lazily created
 * singleton. Servers are put in and removed by ID. The handler managers read getServers to find
 * the server whose handler lists they keep in step with their own.
 */
package com.icbc.ctp.engine.event.server.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 事件服务的管理类。
 *
 */
public class EventServerManager {
	
	private static EventServerManager instance = null;
	
	private HashMap<String,IEventServer> servers = new HashMap<String,IEventServer>();
	
	private EventServerManager() {
		
	}
	
	/**
	 * 得到EventServerManager对象。
	 * @return EventServerManager对象
	 */
	public static synchronized EventServerManager getInstance() {
		// getInstance is synchronized, so concurrent first calls still create only one instance.
		if ( null == EventServerManager.instance ) {
			EventServerManager.instance = new EventServerManager();
		}
		return EventServerManager.instance;
	}
	
	/**
	 * 根据ID获得事件服务。
	 * @param id 事件服务的ID。
	 * @return 如果得到则返回IEventServer,否则返回null。
	 */
	public IEventServer getEventServer(String id) {
		return servers.get(id);
	}
	
	/**
	 * 获得所有的事件服务的列表。
	 * @return 当前已经注册的所有事件服务。
	 */
	public List<IEventServer> getServers() {
		// Copies the map's values into a new list, so changing the returned list leaves the
		// registry untouched. The order follows HashMap iteration, not insertion, which decides
		// which server the handler managers treat as first.
		Iterator<IEventServer> ite = servers.values().iterator();
		List<IEventServer> list = new ArrayList<IEventServer>();
		while ( ite.hasNext() ) {
			list.add(ite.next());
		}
		return list;
	}
	
	/**
	 * 得到当前已注册的服务的数量。
	 * @return 已经注册的服务的数量。
	 */
	public int size() {
		return servers.size();
	}
	
	/**
	 * 根据ID删除指定的事件服务。
	 * @param id String 事件服务ID
	 * @return 删除的服务对象，如果未找到，则返回null。
	 */
	public IEventServer removeServer(String id) {
		return servers.remove(id);
	}
	
	/**
	 * 删除所有已注册的事件服务。
	 */
	public void removeAll() {
		servers.clear();
	}
	
	/**
	 * 将新的事件服务对象注册到容器中。
	 * @param server IEventServer
	 */
	public void putEventServer(IEventServer server) {
		// A server whose ID is already present replaces the earlier one, which is dropped without
		// notice.
		servers.put(server.getID(), server);
	}
	
}
