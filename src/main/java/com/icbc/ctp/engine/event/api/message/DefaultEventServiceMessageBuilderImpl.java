/*
 * Collects headers for an event-service message in a private map and turns them into a
 * DefaultEventServiceMessageImpl on build(). Every named setter writes one fixed key through
 * setHeader, which is the one place that checks names, removes on null values and sets the
 * modified flag. A builder starts either from a payload alone or from an existing message whose
 * headers are copied first, and then the service type header is forced to EVENT.
 */
package com.icbc.ctp.engine.event.api.message;

import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.framework.seda.core.MessageChannel;
import com.icbc.ctp.framework.seda.core.MessagePriority;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * ClassName:DefaultEventServiceMessageBuilderImpl<br/>
 */
public class DefaultEventServiceMessageBuilderImpl<T> implements IEventServiceMessageBuilder<T> {

	private final T payload;
	private final Map<String, Object> headers = new HashMap<String, Object>();
	private final Message<T> originalMessage;
	/**
	 * Set by every header change that passes the name check in setHeader or removeHeader; build()
	 * reuses the original message only while it is false.
	 */
	private volatile boolean modified;
	
	public DefaultEventServiceMessageBuilderImpl(T payload, Message<T> originalMessage) {
		this.payload = payload;
		this.originalMessage = originalMessage;
		if (originalMessage != null) {			
			this.copyHeaders(originalMessage.getHeaders());
		}
		// Written straight into the map after the copy, so it replaces any copied service type and
		// does not set modified.
		headers.put("$icbc.kernel.service.type", "EVENT");
	}
	  
	/**
	 * Ignores this builder's own state and returns a new builder over the given message's payload
	 * and headers, like the static provider method.
	 */
	public IEventServiceMessageBuilder<T> fromMessage(Message<T> message) {
		DefaultEventServiceMessageBuilderImpl<T> builder = new DefaultEventServiceMessageBuilderImpl<T>(message.getPayload(), message);
		return builder;
	}
	  
	public IEventServiceMessageBuilder<T> withPayload(T payload) {
 		DefaultEventServiceMessageBuilderImpl<T> builder = new DefaultEventServiceMessageBuilderImpl<T>(payload, null);
  		return builder;
	}

	@Override
	public IEventServiceMessageBuilder<T> setHeader(String headerName, Object headerValue) {
		// A null or empty name is ignored and leaves modified unchanged; a null value removes the
		// header, so no key in this map holds null.
		if (headerName != null && headerName.length() > 0) {
			this.modified = true;
			if (headerValue == null) {
				headers.remove(headerName);
			}
			else {
				headers.put(headerName, headerValue);
			}
		}
		return this;
	}
	
	@Override
	public IEventServiceMessageBuilder<T> setHeaderIfAbsent(String headerName, Object headerValue) {
		// When the header is absent this delegates to setHeader, so a null value only removes, yet
		// still marks the builder modified.
		if (headers.get(headerName) == null) {
			setHeader(headerName, headerValue);
		}
		return this;
	}

	@Override
	public IEventServiceMessageBuilder<T> removeHeader(String headerName) {
		if (headerName != null && headerName.length() > 0) {
			this.modified = true;
			this.headers.remove(headerName);
		}
		return this;
	}

	@Override
	public IEventServiceMessageBuilder<T> copyHeaders(Map<String, Object> headersToCopy) {
		// A null map throws NullPointerException here; null values in it remove the matching
		// headers from this builder.
		Set<String> keys = headersToCopy.keySet();
		for (String key : keys) {
			this.setHeader(key, headersToCopy.get(key));
		}
		return this;
	}

	@Override
	public IEventServiceMessageBuilder<T> copyHeadersIfAbsent(Map<String, Object> headersToCopy) {
		Set<String> keys = headersToCopy.keySet();
		for (String key : keys) {
			this.setHeaderIfAbsent(key, headersToCopy.get(key));
		}
		return this;
	}

	
	public IEventServiceMessageBuilder<T> setExpirationDate(Long expirationDate) {
		return this.setHeader("$expirationDate", expirationDate);
	}

	
	/**
	 * Stored as epoch milliseconds, the same Long form the other overload takes; null removes the
	 * header.
	 */
	public IEventServiceMessageBuilder<T> setExpirationDate(Date expirationDate) {
		if (expirationDate != null) {
			return this.setHeader("$expirationDate", expirationDate.getTime());
		}
		else {
			return this.setHeader("$expirationDate", null);
		}
	}

	
	public IEventServiceMessageBuilder<T> setCorrelationId(Object correlationId) {
		return this.setHeader("$correlationId", correlationId);
	}

	
	public IEventServiceMessageBuilder<T> setReplyChannel(MessageChannel replyChannel) {
		return this.setHeader("$replyChannel", replyChannel);
	}

	
	/**
	 * Shares the $replyChannel key with setReplyChannel, so whichever is called last wins.
	 */
	public IEventServiceMessageBuilder<T> setReplyChannelName(String replyChannelName) {
		return this.setHeader("$replyChannel", replyChannelName);
	}

	
	public IEventServiceMessageBuilder<T> setErrorChannel(MessageChannel errorChannel) {
		return this.setHeader("$errorChannel", errorChannel);
	}

	
	/**
	 * Same key as setErrorChannel; the later call replaces the earlier value.
	 */
	public IEventServiceMessageBuilder<T> setErrorChannelName(String errorChannelName) {
		return this.setHeader("$errorChannel", errorChannelName);
	}
	
	
	public IEventServiceMessageBuilder<T> setSequenceNumber(Integer sequenceNumber) {
		return this.setHeader("$sequenceNumber", sequenceNumber);
	}
	
	
	public IEventServiceMessageBuilder<T> setSequenceSize(Integer sequenceSize) {
		return this.setHeader("$sequenceSize", sequenceSize);
	}
	
	public IEventServiceMessageBuilder<T> setPriority(MessagePriority priority){
		return this.setHeader("$priority", priority);
	}

	@Override
	public IEventServiceMessage<T> build() {
    	// With no change recorded, the original message's payload and headers are used and the
    	// builder's own payload is ignored.
    	if (!modified && originalMessage != null) {
  	    	return new DefaultEventServiceMessageImpl(originalMessage.getPayload(), originalMessage.getHeaders());
    	}
    	//如果没有消息ID则生成
    	if(null == headers.get("$icbc.message.id")){
    		// Only a missing ID is generated, as a random UUID string; going through setMessageID
    		// also sets modified.
    		setMessageID(UUID.randomUUID().toString());
    	}
    	return new DefaultEventServiceMessageImpl(payload, headers);
	}

	@Override
	public IEventServiceMessageBuilder<T> setFunctionCode(String functionCode) {		
		return this.setHeader("$icbc.inbound.function.code", functionCode);
	}

	@Override
	public IEventServiceMessageBuilder<T> setMessageID(String messageID) {		
		return this.setHeader("$icbc.message.id", messageID);
	}
	

	@Override
	public IEventServiceMessageBuilder<T> setOneWay(boolean isOneWay) {
		// Stored as the string "true" or "false", which DefaultEventServiceMessageImpl.isOneWay
		// parses back.
		return this.setHeader("$icbc.transportservice.is.one.way", ""+isOneWay);
	}

	@Override
	public IEventServiceMessageBuilder<T> setProcessType(String processType) {
		return this.setHeader("$icbc.transportservice.process.type", processType);
	}

	@Override
	public IEventServiceMessageBuilder<T> setEventServiceCode(String transCode) {		
		// The transCode argument becomes the kernel service code header that getEventServiceCode
		// reads.
		return this.setHeader("$icbc.kernel.service.code", transCode);
	}

	@Override
	public IEventServiceMessageBuilder<T> setBusinessJouranlID(String businessJournalID) {
		return this.setHeader("$icbc.business.journal.number", businessJournalID);
	}
	
	

}
