/*
 * Holds the three IEvent values in mutable fields that subclasses fill through setters, as
 * FlowEvent does in its constructors.
 */
package com.icbc.ctp.event.impl;

import com.icbc.ctp.event.IEvent;

public abstract class AbstractEvent implements IEvent {

	/**
	 * If this is never set, no chain name matches it and the broadcaster silently drops the event.
	 */
	private String eventChainName;

	private String eventType;

	private Object source;

	public void setEventChainName(String eventChainName) {
		this.eventChainName = eventChainName;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public void setSource(Object source) {
		this.source = source;
	}

	@Override
	public String getEventChainName() {
		return eventChainName;
	}

	@Override
	public String getEventType() {
		return eventType;
	}

	@Override
	public Object getSource() {
		return source;
	}

}
