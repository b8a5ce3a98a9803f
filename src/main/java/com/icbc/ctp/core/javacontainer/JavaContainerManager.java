/*
 * Process-wide registry of Java containers keyed by container ID and held in a concurrent map.
 * Lookups read the map without locking, while add, remove, destory and list are synchronized so
 * that changes to the map and the stop-all pass do not interleave. The default container is just
 * the entry stored under DEFAULT_JAVA_CONTAINER_ID; nothing here creates it.
 */
package com.icbc.ctp.core.javacontainer;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.infra.exception.AccessExceptionCode;
import com.icbc.ctp.infra.exception.CTPRuntimeException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JavaContainerManager {
	private Log logger = LogFactory.getLog(JavaContainerManager.class);
	
	public static final JavaContainerManager INSTANCE = new JavaContainerManager();

	private ConcurrentHashMap<String, DefaultJavaContainerImpl> containerMap = new ConcurrentHashMap<String, DefaultJavaContainerImpl>();
	
	public static final String DEFAULT_JAVA_CONTAINER_ID = "DEFAULT_JAVA_CONTAINER";
	
	private JavaContainerManager(){}
	
	public DefaultJavaContainerImpl getDefaultContainer(){
		DefaultJavaContainerImpl container = containerMap.get(DEFAULT_JAVA_CONTAINER_ID);
		return container;
	}
	
	public DefaultJavaContainerImpl getContainer(String containerId){
		if(containerId == null)
			throw new CTPRuntimeException(AccessExceptionCode.NULL_POINTER, "'container-id' is null.", new Object[]{"container-id"});
		return containerMap.get(containerId);
	}
	
	public synchronized void  addContainer(DefaultJavaContainerImpl container){
		if(container == null)
			throw new CTPRuntimeException(AccessExceptionCode.NULL_POINTER, "'container' is null.", new Object[]{"container"});
		// putIfAbsent keeps the first container registered for an ID; a second one with the same
		// ID is rejected with an exception instead of replacing it, and the rejected container is
		// not stopped here.
		DefaultJavaContainerImpl oldValue = containerMap.putIfAbsent(container.getID(), container);
		if(oldValue != null){
			throw new RuntimeException("Duplicated java-container id '" + container.getID() + "'");
		}
		logger.info("Added java-container '" + container.getID() + "'.");
	}
	
	public synchronized DefaultJavaContainerImpl removeContainer(String containerId){
		if(containerId == null)
			throw new CTPRuntimeException(AccessExceptionCode.NULL_POINTER, "'container-id' is null.", new Object[]{"container-id"});
		DefaultJavaContainerImpl removed = containerMap.remove(containerId);
		if(removed != null){
			logger.info("Removed java-container '" + removed.getID() + "'.");
		}
		return removed;
	}
	
	public synchronized void destory(){
		// The live map is swapped for an empty one before stopping, so getContainer calls made
		// during shutdown find nothing instead of a container that is being stopped.
		Map<String, DefaultJavaContainerImpl> containerMapToUse = containerMap;
		containerMap = new ConcurrentHashMap<String, DefaultJavaContainerImpl>();
		DefaultJavaContainerImpl[] containers = containerMapToUse.values().toArray(new DefaultJavaContainerImpl[containerMapToUse.size()]);
		for(DefaultJavaContainerImpl container : containers){
			// Each stop has its own try, so a failing container is logged and the rest are still
			// stopped.
			try {
				container.stop();
				logger.info("Stopped java-container '" + container.getID() + "'.");
			} catch (Throwable e) {
				logger.error("Stop java-container '" + container.getID() + "' error,", e);
			}
		}
		containerMap.clear();
	}
	
	public synchronized DefaultJavaContainerImpl[] list(){
		return containerMap.values().toArray(new DefaultJavaContainerImpl[containerMap.size()]);
	}
}
