/*
 * Configuration record for one op-container. toString renders its id, name, resource id, pool
 * sizes, queue size, timeout, rejected-execution handler and extension map as one brace-delimited
 * line, which the container parser puts in its start log message.
 */
package com.icbc.ctp.core.impl.container.cfg;

import com.icbc.ctp.framework.container.ServiceContainerMetadata;

public class OPExecutorContainerMetadata extends ServiceContainerMetadata {

	private static final long serialVersionUID = 6528350642597054370L;

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");

		// The runtime class name comes first, so subclasses can be told apart in the log.
		sb.append("class:").append(this.getClass().getName());
		sb.append(", ").append("id:").append(this.getID());
		sb.append(", ").append("name:").append(this.getName());
		sb.append(", ").append("resource-id:").append(this.getResourceId());
		sb.append(", ").append("min-size:").append(this.getMinSize());
		sb.append(", ").append("max-size:").append(this.getMaxSize());
		sb.append(", ").append("queue-size:").append(this.getQueueSize());
		sb.append(", ").append("timeout:").append(this.getTimeout());
		sb.append(", ").append("rejected-handler:").append(this.getRejectedExecutionHandler());
		sb.append(", ").append("ext-map:").append(this.getExtMap());

		sb.append("}");
		return sb.toString();
	}
}
