/*
 * Keeps EventDefinitionManager in step with the container's event elements: readFrom turns an
 * element into a definition, and onAdd, onRemove and onModify apply each change to the manager.
 */
package com.icbc.ctp.engine.event.impl.config;

import com.icbc.ctp.engine.event.api.EventDefinitionManager;
import com.icbc.ctp.engine.event.api.IEventDefinition;
import com.icbc.ctp.framework.container.config.IConfigElementHandler;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * Handles "event" elements of the container configuration: each is read by EventDefinitionParser
 * and put into EventDefinitionManager.
 */
public class EventDefinitionConfigHandler implements IConfigElementHandler {

	public String getRootElementName() {
		return "event";
	}

	public Serializable readFrom(Element element) {
		return EventDefinitionParser.readFrom(element);
	}

	public void onAdd(Serializable addedEntry) {
		EventDefinitionManager.getInstance().addEventDefinition((IEventDefinition) addedEntry);
	}

	public void onRemove(String entryId) {
		EventDefinitionManager.getInstance().removeEventDefinition(entryId);
	}

	/**
	 * Runs as a remove followed by an add with nothing in between, so for a moment neither version
	 * is in the manager.
	 */
	public void onModify(String entryId, Serializable newEntry) {
		onRemove(entryId);
		onAdd(newEntry);
	}
}
