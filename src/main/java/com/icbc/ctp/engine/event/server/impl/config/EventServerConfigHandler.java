/*
 * Keeps running event servers in step with event-server elements. readFrom parses the metadata.
 * onAdd creates and starts a server and only then registers it, while onRemove unregisters and
 * stops it. onModify is a remove followed by an add, so the old server is stopped before the new
 * one starts.
 */
package com.icbc.ctp.engine.event.server.impl.config;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.engine.event.server.api.EventServerManager;
import com.icbc.ctp.engine.event.server.api.EventServerMetadata;
import com.icbc.ctp.engine.event.server.api.IEventServer;
import com.icbc.ctp.engine.event.server.impl.EventServerFactory;
import com.icbc.ctp.framework.container.config.IConfigElementHandler;
import com.icbc.ctp.infra.exception.CTPRuntimeException;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * Handles "event-server" elements of the container configuration: each is read by
 * EventContainerParser, created by EventServerFactory, started and put into EventServerManager.
 */
public class EventServerConfigHandler implements IConfigElementHandler {

	private static final Log logger = LogFactory.getLog(EventServerConfigHandler.class);

	public String getRootElementName() {
		return "event-server";
	}

	public Serializable readFrom(Element element) {
		return EventContainerParser.readFrom(element);
	}

	public void onAdd(Serializable addedEntry) {
		IEventServer eventServer = EventServerFactory.createEventServer((EventServerMetadata) addedEntry);
		try {
			eventServer.start();
		} catch (Exception e) {
			// A server that fails to start is never registered, and the cause travels inside the
			// runtime exception.
			throw new CTPRuntimeException("", "Event server '" + eventServer.getID() + "' did not start.", e);
		}
		EventServerManager.getInstance().putEventServer(eventServer);
		logger.info("Started event-server '" + eventServer.getID() + "'.");
	}

	public void onRemove(String entryId) {
		// Taken out of the manager before it is stopped; this is null when no server has the id,
		// so removing an unknown id does nothing.
		IEventServer eventServer = EventServerManager.getInstance().removeServer(entryId);
		if (eventServer != null) {
			try {
				eventServer.stop();
				logger.info("Stopped event-server '" + entryId + "'.");
			} catch (Exception e) {
				// Logged and not thrown, so onModify still goes on to add the new server after a
				// failed stop.
				logger.error("Stopping event-server '" + entryId + "' failed.", e);
			}
		}
	}

	public void onModify(String entryId, Serializable newEntry) {
		onRemove(entryId);
		onAdd(newEntry);
	}
}
