/*
 * Process-wide registry of event definitions keyed by id, reached through one eagerly created
 * instance. Definitions live in a concurrent map, so lookups and removals can run from several
 * threads. A null id or null definition is ignored rather than rejected, while a duplicate id is
 * refused.
 */
package com.icbc.ctp.engine.event.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventDefinitionManager {
	
	private static EventDefinitionManager INSTANCE = new EventDefinitionManager();
	
	private Map<String, IEventDefinition> eventDefinitionMap = new ConcurrentHashMap<String, IEventDefinition>();
	
	private EventDefinitionManager(){}

	public static EventDefinitionManager getInstance() {
		return INSTANCE;
	}

	public IEventDefinition getEventDefinition(String eventId){
		// Guarded because ConcurrentHashMap rejects null keys; a null id simply finds nothing.
		if(eventId == null){
			return null;
		}
		return eventDefinitionMap.get(eventId);
	}
	
	public void addEventDefinition(IEventDefinition eventDefinition){
		if(eventDefinition == null){
			return;
		}
		if(getEventDefinition(eventDefinition.getId()) != null){
			throw new IllegalArgumentException("Event[" + eventDefinition.getId() + "] is already exist!");
		}
		// A definition whose id is null gets past the duplicate check, since the lookup returns
		// null, and then fails here because ConcurrentHashMap throws NullPointerException on a
		// null key.
		this.eventDefinitionMap.put(eventDefinition.getId(), eventDefinition);
	}
	
	public void removeEventDefinition(String eventId){
		if(eventId == null){
			return;
		}
		eventDefinitionMap.remove(eventId);
	}
	
	public void removeAll(){
		eventDefinitionMap.clear();
	}
	
}
