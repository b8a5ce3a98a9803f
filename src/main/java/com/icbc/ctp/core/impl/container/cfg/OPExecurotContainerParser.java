/*
 * Keeps running op-containers in step with "op-container" configuration entries. doRead supplies
 * an empty OPExecutorContainerMetadata for each entry. onAdd registers an entry with
 * OPExeContainManager.INSTANCE, onRemove takes a container out of that manager by id and stops it,
 * and onModify runs remove and then add. A failed add or stop prints its stack trace and is
 * rethrown as IllegalStateException.
 */
package com.icbc.ctp.core.impl.container.cfg;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.impl.CTPOPExecutorContainer;
import com.icbc.ctp.core.impl.OPExeContainManager;
import com.icbc.ctp.framework.container.ServiceContainerMetadata;
import com.icbc.ctp.framework.container.config.AbstractExecurotContainerHandler;

import java.io.Serializable;

public class OPExecurotContainerParser extends AbstractExecurotContainerHandler {

	private static final Log logger = LogFactory.getLog(OPExecurotContainerParser.class);

	private static final long serialVersionUID = -3680062068004574893L;

	@Override
	public void onAdd(Serializable addedEntry) {
		// The entry must be an OPExecutorContainerMetadata, the type doRead creates. A failed add
		// is printed and then thrown to the caller.
		OPExecutorContainerMetadata defintion = (OPExecutorContainerMetadata) addedEntry;
		try {
			OPExeContainManager.INSTANCE.addOPExeContainer(defintion);
			logger.info("Started op-container '" + defintion + "'.");
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Failed to start op-container '" + defintion + "'.", e);
		}
	}

	@Override
	public void onRemove(String entryId) {
		// The manager returns null for an id it does not hold, so removing an unknown entry does
		// nothing.
		CTPOPExecutorContainer container = OPExeContainManager.INSTANCE.removeOPExeContainer(entryId);
		if (container != null) {
			try {
				container.stop();
				logger.info("Stopped op-container '" + entryId + "'.");
			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalStateException("Failed to stop op-container '" + entryId + "'.", e);
			}
		}
	}

	@Override
	public void onModify(String entryId, Serializable newEntry) {
		// Remove runs first, so the old container is stopped before the new one registers. If the
		// stop throws, the new entry is never added; if the add throws, the old container is
		// already gone.
		this.onRemove(entryId);
		this.onAdd(newEntry);
	}

	@Override
	public String getRootElementName() {
		return "op-container";
	}

	@Override
	public ServiceContainerMetadata doRead() {
		return new OPExecutorContainerMetadata();
	}

}
