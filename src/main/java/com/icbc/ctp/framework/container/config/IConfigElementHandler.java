package com.icbc.ctp.framework.container.config;

import org.w3c.dom.Element;

import java.io.Serializable;

/**
 * Turns one kind of element of the container configuration into an entry and adds, removes or
 * replaces what the entry describes. ContainerConfigLoader hands it every element named
 * getRootElementName(); the element's "id" attribute is the entry id.
 */
public interface IConfigElementHandler {

	/** Name of the elements this handler reads, e.g. "op-container". */
	String getRootElementName();

	/** Reads the element into an entry. */
	Serializable readFrom(Element element);

	void onAdd(Serializable addedEntry);

	void onRemove(String entryId);

	void onModify(String entryId, Serializable newEntry);
}
