/*
 * Keeps EventServiceManager in step with event-service elements: readFrom parses an element into a
 * definition, and onAdd wraps each definition in a service from EventServiceFactory before
 * registering it.
 */
package com.icbc.ctp.engine.event.impl.config;

import com.icbc.ctp.engine.event.api.EventServiceManager;
import com.icbc.ctp.engine.event.api.IEventServiceDefinition;
import com.icbc.ctp.engine.event.impl.EventServiceFactory;
import com.icbc.ctp.framework.container.config.IConfigElementHandler;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * Handles "event-service" elements of the container configuration: each is read by
 * EventServiceParser and its service, made by EventServiceFactory, put into EventServiceManager.
 */
public class EventServiceConfigHandler implements IConfigElementHandler {

	public String getRootElementName() {
		return "event-service";
	}

	public Serializable readFrom(Element element) {
		return EventServiceParser.readFrom(element);
	}

	public void onAdd(Serializable addedEntry) {
		// Builds a new service on every add, so a modified element never reuses the old service
		// object.
		EventServiceManager.getInstance().addEventService(
				EventServiceFactory.createEventService((IEventServiceDefinition) addedEntry));
	}

	public void onRemove(String entryId) {
		EventServiceManager.getInstance().removeEventService(entryId);
	}

	/**
	 * The old service is removed before the new one is built, so if building fails, neither stays
	 * registered.
	 */
	public void onModify(String entryId, Serializable newEntry) {
		onRemove(entryId);
		onAdd(newEntry);
	}
}
