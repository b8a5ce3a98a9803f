/*
 * Reacts to configuration entries with the root element "flow-container" by registering,
 * unregistering or replacing flow executor containers in the FlowExeContainManager singleton.
 * doRead gives the framework an empty FlowExecutorContainerMetadata to fill, and onAdd casts each
 * added entry back to that type before handing it to the manager. onRemove takes the container out
 * of the manager first and stops it only when one comes back. onModify is a remove followed by an
 * add. Failures are printed and rethrown as IllegalStateException.
 */
package com.icbc.ctp.channel.flow.impl.container.cfg;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.flow.impl.CTPFlowExecutorContainer;
import com.icbc.ctp.channel.flow.impl.FlowExeContainManager;
import com.icbc.ctp.framework.container.ServiceContainerMetadata;
import com.icbc.ctp.framework.container.config.AbstractExecurotContainerHandler;

import java.io.Serializable;

public class FlowExecurotContainerParser extends AbstractExecurotContainerHandler
{

  private static final long serialVersionUID = 5903769422821756281L;
  private static final Log logger = LogFactory.getLog(FlowExecurotContainerParser.class);

  public void onAdd(Serializable addedEntry)
  {
    // The cast sits outside the try, so an entry of another type fails with ClassCastException
    // rather than the wrapped IllegalStateException.
    FlowExecutorContainerMetadata defintion = (FlowExecutorContainerMetadata)addedEntry;

    try
    {
      FlowExeContainManager.INSTANCE.addFlowContainer(defintion);
      FlowExecurotContainerParser.logger.info("Started flow-container '" + defintion + "'.");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new IllegalStateException("Failed to start flow-container '" + defintion + "'.", e);
    }
  }

  public void onRemove(String entryId)
  {
    CTPFlowExecutorContainer container =
      FlowExeContainManager.INSTANCE.removeFlowContainer(entryId);
    // When the manager returns null for this id, nothing is stopped or logged.
    if(container != null)
    {
      try
      {
        container.stop();
        FlowExecurotContainerParser.logger.info("Stopped flow-container '" + entryId + "'.");
      }
      catch (Exception e)
      {
        e.printStackTrace();
        throw new IllegalStateException("Failed to stop flow-container '" + entryId + "'.", e);
      }
    }

  }

  public void onModify(String entryId, Serializable newEntry)
  {
    // If onRemove throws, onAdd never runs; the old container has already been taken out of the
    // manager at that point.
    this.onRemove(entryId);
    this.onAdd(newEntry);
  }

  @Override
  public String getRootElementName()
  {
    return "flow-container";
  }

  @Override
  public ServiceContainerMetadata doRead()
  {
    return new FlowExecutorContainerMetadata();
  }

}
