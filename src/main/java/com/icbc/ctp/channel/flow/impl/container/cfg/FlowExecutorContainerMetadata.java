/*
 * Metadata for a flow container that adds only a readable toString over the inherited
 * ServiceContainerMetadata getters; the parser puts it in its start and failure messages.
 */
package com.icbc.ctp.channel.flow.impl.container.cfg;

import com.icbc.ctp.framework.container.ServiceContainerMetadata;

public class FlowExecutorContainerMetadata extends ServiceContainerMetadata
{

  private static final long serialVersionUID = 6528350642597054370L;

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("{");
    // The output has the form {class:..., id:..., name:..., ...}, and a null getter value is
    // written as "null" by StringBuilder.append.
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
