/*
 * Wraps a payload and header map as a GenericMessage and exposes the event-service headers written
 * by DefaultEventServiceMessageBuilderImpl as typed String getters, each reading one fixed key.
 */
package com.icbc.ctp.engine.event.api.message;

import com.icbc.ctp.framework.seda.message.GenericMessage;

import java.util.Map;

/**
 * ClassName:DefaultEventServiceMessageImpl<br/>
 *
 */
public class DefaultEventServiceMessageImpl extends GenericMessage implements IEventServiceMessage{
	
	private static final long serialVersionUID = 6697672799448725892L;

	public DefaultEventServiceMessageImpl(Object payload) {
		this(payload, null);
	}
	
	public DefaultEventServiceMessageImpl(Object payload, Map<String, Object> headers) {
		super(payload, headers);
	}

	@Override
	public String getFunctionCode() {
		return getHeaders().get("$icbc.inbound.function.code", String.class);
	}

	@Override
	public String getMessageID() {
		return getHeaders().get("$icbc.message.id", String.class);
	}


	@Override
	public String getProcessType() {
		return getHeaders().get("$icbc.transportservice.process.type", String.class);
	}


	@Override
	public String getEventServiceCode() {
		return getHeaders().get("$icbc.kernel.service.code", String.class);
	}


	@Override
	public boolean isOneWay() {
		// A missing header parses as false through Boolean.valueOf(null), and any throwable raised
		// while reading or converting it is also reported as false, so this method never throws.
		boolean result = false;
		try {
			result = Boolean.valueOf(getHeaders().get("$icbc.transportservice.is.one.way", String.class));
		} catch (Throwable t) {
			result = false;
		}
		return result;
	}
	
	@Override
	public String getBusinessJouranlID() {		
		return getHeaders().get("$icbc.business.journal.number",String.class);
	}	
}
