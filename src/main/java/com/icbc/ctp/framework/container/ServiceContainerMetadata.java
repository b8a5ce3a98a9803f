package com.icbc.ctp.framework.container;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Configuration of a service container: its id and names, its worker pool and extra properties.
 * Unset pool values are 50 core and maximum threads, 60 s keep-alive and an unbounded queue.
 */
public class ServiceContainerMetadata implements Serializable {

	private static final long serialVersionUID = -3120915430537254587L;

	private String ID;

	private String name;

	private String description;

	/** Id of the work-threads the container refers to (work-threads-ref). */
	private String resourceId;

	private int minSize = 50;

	private int maxSize = 50;

	/** Seconds an idle thread above the core size is kept. */
	private int keepAliveTime = 60;

	/** Queue length of the pool: negative for unbounded, 0 for a hand-off queue. */
	private int queueSize = -1;

	private int timeout = -1;

	/** Class name of the RejectedExecutionHandler of the pool; null for the abort policy. */
	private String rejectedExecutionHandler;

	private Map<String, String> extMap = new HashMap<String, String>();

	public String getID() {
		return ID;
	}

	public void setID(String id) {
		ID = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public int getMinSize() {
		return minSize;
	}

	public void setMinSize(int minSize) {
		this.minSize = minSize;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public int getKeepAliveTime() {
		return keepAliveTime;
	}

	public void setKeepAliveTime(int keepAliveTime) {
		this.keepAliveTime = keepAliveTime;
	}

	public int getQueueSize() {
		return queueSize;
	}

	public void setQueueSize(int queueSize) {
		this.queueSize = queueSize;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getRejectedExecutionHandler() {
		return rejectedExecutionHandler;
	}

	public void setRejectedExecutionHandler(String rejectedExecutionHandler) {
		this.rejectedExecutionHandler = rejectedExecutionHandler;
	}

	public Map<String, String> getExtMap() {
		return extMap;
	}

	public void setExtMap(Map<String, String> extMap) {
		this.extMap = extMap;
	}

	/**
	 * @return the ext-property value of the key, or null
	 */
	public String getExtMapValue(String key) {
		return extMap == null ? null : extMap.get(key);
	}
}
