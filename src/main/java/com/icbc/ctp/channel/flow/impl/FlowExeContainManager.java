/*
 * Keeps a process-wide registry of flow executor containers, reached through INSTANCE and keyed by
 * metadata ID in a ConcurrentHashMap. addFlowContainer builds and initializes a container before
 * inserting it, so its channels are already registered when the ID check runs. destory stops every
 * container and then empties the map. removeFlowContainer only drops the entry and does not stop
 * the container.
 */
package com.icbc.ctp.channel.flow.impl;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.flow.impl.container.cfg.FlowExecutorContainerMetadata;

import java.util.concurrent.ConcurrentHashMap;

public class FlowExeContainManager {
	private Log logger = LogFactory.getLog(FlowExeContainManager.class);

	private FlowExeContainManager() {
	}

	public static FlowExeContainManager INSTANCE = new FlowExeContainManager();
	private ConcurrentHashMap<String, CTPFlowExecutorContainer> flowExecutorContainers = new ConcurrentHashMap<String, CTPFlowExecutorContainer>();

	public CTPFlowExecutorContainer addFlowContainer(FlowExecutorContainerMetadata containerMetadata) {
		if (containerMetadata == null)
			throw new RuntimeException("'containerMetadata' is null.");

		CTPFlowExecutorContainer container = new CTPFlowExecutorContainer();
		container.init(containerMetadata);

		// putIfAbsent checks and inserts in one atomic step, so of two concurrent adds with the
		// same ID only one is stored and the other throws. A null ID makes putIfAbsent throw
		// NullPointerException.
		CTPFlowExecutorContainer oldValue = flowExecutorContainers.putIfAbsent(containerMetadata.getID(), container);

		if (oldValue != null) {
			throw new RuntimeException("Duplicated flow-executor-container id '" + containerMetadata.getID() + "'");
		}

		logger.info("Added flow-executor-container '" + containerMetadata.getID() + "'.");
		return container;
	}

	public CTPFlowExecutorContainer getFlowContainer(String containerId) {
		return flowExecutorContainers.get(containerId);
	}

	public CTPFlowExecutorContainer getFlowContainer() {
		// Finds a container only if one was added with exactly this ID; a container whose channels
		// fell back to the default name is stored under its own ID.
		return flowExecutorContainers.get(CTPFlowExecutorContainer.DEFAULT_FLOW_CONTAINER_ID);
	}

	public CTPFlowExecutorContainer removeFlowContainer(String containerId) {
		return flowExecutorContainers.remove(containerId);
	}

	/**
	 * Copies the current values into a new array, which later map changes do not alter.
	 */
	public CTPFlowExecutorContainer[] list() {
		return flowExecutorContainers.values().toArray(new CTPFlowExecutorContainer[flowExecutorContainers.size()]);
	}

	public void destory() {
		// Each stop has its own try, so a failing stop does not end the loop. The map is cleared
		// afterwards.
		for (CTPFlowExecutorContainer flow : flowExecutorContainers.values()) {
			try {
				flow.stop();
			} catch (Exception e) {
				logger.error("Failed to stop flow-executor-container.", e);
			}
		}

		flowExecutorContainers.clear();
	}
}
