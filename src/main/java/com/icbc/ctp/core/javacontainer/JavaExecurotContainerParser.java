/*
 * Reacts to configuration entries under the java-container element. An added entry is built into a
 * container, started and then registered with JavaContainerManager. A removed entry is
 * unregistered and stopped, and a modified entry is handled as a remove followed by an add.
 */
package com.icbc.ctp.core.javacontainer;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.framework.container.ServiceContainerMetadata;
import com.icbc.ctp.framework.container.config.AbstractExecurotContainerHandler;

import java.io.Serializable;

public class JavaExecurotContainerParser extends AbstractExecurotContainerHandler {
	private static final Log logger = LogFactory.getCtpLog();
	private static final long serialVersionUID = -812373938042505958L;

	public void onAdd(Serializable addedEntry) {
		JavaContainerMetadata defintion = (JavaContainerMetadata) addedEntry;
		DefaultJavaContainerImpl container = JavaContainerFactory.createJavaContainer(defintion);
		try {
			// Starting before registering means a container that fails to start is never added to
			// the manager; the failure surfaces as an IllegalStateException.
			container.start();
			logger.info("Started java-service-container '" + container.getServiceContainerMetadata() + "'.");
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Failed to start java-service-container '" + defintion.getID() + "'.", e);
		}
		JavaContainerManager.INSTANCE.addContainer(container);
	}

	public void onRemove(String entryId) {
		DefaultJavaContainerImpl container = JavaContainerManager.INSTANCE.removeContainer(entryId);
		if(container != null){
			try {
				container.stop();
				JavaContainerManager.INSTANCE.removeContainer(entryId);
				logger.info("Stopped java-service-container '" + entryId + "'.");
			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalStateException("Failed to stop java-service-container '" + entryId + "'.", e);
			}
		}
	}

	public void onModify(String entryId, Serializable newEntry) {
		// If the new entry fails to start, the old container has already been stopped and removed,
		// so the ID is left with no container.
		onRemove(entryId);
		onAdd(newEntry);
	}

	public String getRootElementName() {
		return "java-container";
	}

	public ServiceContainerMetadata doRead() {
		return new JavaContainerMetadata();
	}

}
