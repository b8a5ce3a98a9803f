/*
 * Singleton registry of event services keyed by service id, backed by a concurrent map. Lookups,
 * additions and removals reject a null id with a CTPRuntimeException carrying the NULL_POINTER
 * code. Adding an id that is already registered fails with DUPLICATE_EVENTSERVICE.
 * getAllEventService returns the live map itself, so changes made through it act on the registry
 * directly.
 */
package com.icbc.ctp.engine.event.api;

import com.icbc.ctp.engine.event.api.exception.ExceptionCodes;
import com.icbc.ctp.infra.exception.CTPRuntimeException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventServiceManager{
	/***
	 * 单例
	 */
	private static EventServiceManager repository = new EventServiceManager();

	private Map<String, IEventService> eventServiceCache = new ConcurrentHashMap<String, IEventService>();
	
	public static EventServiceManager getInstance(){
		return repository;
	};
	
	public Map<String, IEventService> getAllEventService(){
		return eventServiceCache;
	}

	public IEventService getEventService(String serviceCode) {
		if(serviceCode == null){
			throw new CTPRuntimeException(ExceptionCodes.NULL_POINTER, "", new String[]{"eventServiceCode"});
		}
		IEventService eventService = eventServiceCache.get(serviceCode);
		return eventService;
	}
	
	public void addEventService(IEventService eventService) {
		if(eventService == null){
			throw new CTPRuntimeException(ExceptionCodes.NULL_POINTER, "", new String[]{"eventService"});
		}
		// The id is checked before the map is used because ConcurrentHashMap throws on null keys;
		// this reports the case with the framework's own error code instead.
		if(eventService.getId() == null){
			throw new CTPRuntimeException(ExceptionCodes.NULL_POINTER, "", new String[]{"eventServiceCode"});
		}
		IEventService existedService = this.eventServiceCache.get(eventService.getId());
		if(existedService != null){
			throw new CTPRuntimeException(ExceptionCodes.DUPLICATE_EVENTSERVICE, "", new String[]{eventService.getId()});
		}
		this.eventServiceCache.put(eventService.getId(), eventService);
	}
	
	public IEventService removeEventService(String serviceCode){
		if(serviceCode == null){
			throw new CTPRuntimeException(ExceptionCodes.NULL_POINTER, "", new String[]{"eventServiceCode"});
		}
		// Removing an unknown id returns null without touching the map; otherwise the removed
		// service is returned.
		IEventService existedService = eventServiceCache.get(serviceCode);
		if(existedService == null){
			return null;
		}
		return eventServiceCache.remove(serviceCode);
	}
	
	public void removeAll(){
		eventServiceCache.clear();
	}
}
