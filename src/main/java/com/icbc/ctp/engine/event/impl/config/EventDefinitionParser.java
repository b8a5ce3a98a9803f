/*
 * Builds an EventDefinition from one DOM element. The id comes from an attribute, and name,
 * description, type, alarm type and alarm level come from optional child elements. Validity time,
 * retry count, retry interval and policy class come from the entries of the ext-property child.
 * That block is stored first and then read back through getExtProperty, so the typed settings
 * depend on it already being set.
 */
package com.icbc.ctp.engine.event.impl.config;

import com.icbc.ctp.engine.event.api.EventDefinition;
import com.icbc.ctp.utility.DomUtils;
import com.icbc.ctp.utility.ExtPropertyHelper;

import org.w3c.dom.Element;

public class EventDefinitionParser {

	private static final long			serialVersionUID			= -6360170034772080895L;

	private static final String			EVENT_ID					= "id";			
	private static final String			EVENT_NAME					= "name";
	private static final String			EVENT_DESCRIPTION			= "description";
	private static final String			EVENT_TYPE					= "event-type";
	private static final String			EVENT_ALARM_TYPE			= "alarm-type";
	private static final String			EVENT_ALARM_LEVEL			= "alarm-level";
	private static final String			EVENT_EXT_PROPERTY			= "ext-property";

	/**
	 * Each optional child is copied only when the lookup returns an element, so an absent tag
	 * leaves that field as a fresh EventDefinition holds it.
	 */
	public static EventDefinition readFrom(Element element) {
		EventDefinition eventDefinition = new EventDefinition();
		eventDefinition.setId(element.getAttribute(EVENT_ID));

		Element nameElt = DomUtils
				.getChildElementByTagName(element, EVENT_NAME);
		if (nameElt != null) {
			eventDefinition.setName(DomUtils.getTextValue(nameElt));
		}

		Element descElt = DomUtils.getChildElementByTagName(element,
				EVENT_DESCRIPTION);
		if (descElt != null) {
			eventDefinition.setDescription(DomUtils.getTextValue(descElt));
		}

		Element typeElt = DomUtils
				.getChildElementByTagName(element, EVENT_TYPE);
		if (typeElt != null) {
			eventDefinition.setType(DomUtils.getTextValue(typeElt));
		}
		
		Element alarmtypeElt = DomUtils
				.getChildElementByTagName(element, EVENT_ALARM_TYPE);
		if (alarmtypeElt != null) {
			eventDefinition.setAlarmType(DomUtils.getTextValue(alarmtypeElt));
		}
		
		Element alarmlevelElt = DomUtils
				.getChildElementByTagName(element, EVENT_ALARM_LEVEL);
		if (alarmlevelElt != null) {
			eventDefinition.setAlarmLevel(DomUtils.getTextValue(alarmlevelElt));
		}
		
		// The child lookup goes to ExtPropertyHelper.load without the null check used for the tags
		// above.
		eventDefinition.setExtProperty(ExtPropertyHelper.load(DomUtils
				.getChildElementByTagName(element, EVENT_EXT_PROPERTY)));

		// Integer.MIN_VALUE is the fallback passed for VALID_TIME and for both retry entries
		// below, so these fields hold that value whenever getEntryValueAsInt falls back.
		eventDefinition.setValidTime(eventDefinition.getExtProperty()
				.getEntryValueAsInt("VALID_TIME",
						Integer.MIN_VALUE));
		
		eventDefinition.setMaxRetryCount(eventDefinition.getExtProperty()
				.getEntryValueAsInt("MAX_RETRY_COUNT",
						Integer.MIN_VALUE));
		
		eventDefinition.setRetryInterval(eventDefinition.getExtProperty()
				.getEntryValueAsInt("RETRY_INTERVAL",
						Integer.MIN_VALUE));
		
		// POLICY_CLASS is read as a plain string with no fallback argument, unlike the three
		// integer entries.
		eventDefinition.setPolicyClass(eventDefinition.getExtProperty().getEntryValue("POLICY_CLASS"));

		return eventDefinition;
	}

}
