/*
 * Turns an event-server XML element into EventServerMetadata. The id attribute is required;
 * optional child elements set the name, description, timeout, thread-pool settings,
 * rejection-policy class name, a pool reference and extra key/value properties. Each optional
 * value is written only when its element exists, so absent ones keep the metadata's own defaults.
 * Thread-pool numbers go through parseString, which falls back to fixed defaults on bad text,
 * while timeout is parsed strictly.
 */
package com.icbc.ctp.engine.event.server.impl.config;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.engine.event.server.api.EventServerMetadata;
import com.icbc.ctp.engine.event.server.api.ExceptionCodes;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.utility.ClassUtil;
import com.icbc.ctp.utility.DomUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class EventContainerParser {
	
	private static Log logger = LogFactory.getLog(EventContainerParser.class);
	
	private static final long serialVersionUID = -9031823018609504684L;
	
	private static final String EVENT_SERVER_ID = "id";
	
	private static final String EVENT_SERVER_NAME = "name";
	
	private static final String EVENT_SERVER_DESCRIPTION = "description";
	
	private static final String EVENT_SERVER_TIMEOUT = "timeout";
	
	private static final String EVENT_SERVER_EXT_PROPERTY = "ext-property";
	
	private static final String EVENT_SERVER_WORK_THREADS_REF = "work-threads-ref";
	
	private static final String EVENT_SERVER_WORK_THREADS = "work-threads";
	
	private static final String MIN_SIZE = "min-size";
	
	private static final String MAX_SIZE = "max-size";
	
	private static final String KEEP_ALIVE_TIME = "keep-alive-time";
	
	private static final String QUEUE_SIZE = "queue-size";
	
	private static final String REJECTED_POLICY = "rejected-policy";

	private static final String VALUE = "value";
	private static final String KEY = "key";
	private static final String ENTRY = "entry";
	
	/**
	 * 将配置转换成EventServerMetadata
	 */
	public static EventServerMetadata readFrom(Element element) {
		// A fresh metadata object on each call, so repeated parses share no state.
		EventServerMetadata eventServerMetadata = new EventServerMetadata();
		
		/**
		 * id(必选)
		 */
		String eventServerID = element.getAttribute(EVENT_SERVER_ID);
		// DOM getAttribute returns an empty string for a missing attribute. This check therefore
		// rejects both a missing id and a blank one such as "  ", logging before it throws. A
		// valid id is stored untrimmed.
		if ( null == eventServerID || "".equals(eventServerID.trim()) ) {
			logger.error("event server id is not set.");
			throw new CTPRuntimeException(ExceptionCodes.NOT_FOUND_EVENTSERVERID,"Event server id is not set");
		} else {
			eventServerMetadata.setID(eventServerID);
		}
		
		/**
		 * name
		 */
		Element nameElt = DomUtils.getChildElementByTagName(element, EVENT_SERVER_NAME);
		if ( null != nameElt ) {
			eventServerMetadata.setName(DomUtils.getTextValue(nameElt));
		}
		
		/**
		 * description
		 */
		Element descElt = DomUtils.getChildElementByTagName(element, EVENT_SERVER_DESCRIPTION);
		if ( null != descElt ) {
			eventServerMetadata.setDescription(DomUtils.getTextValue(descElt));
		}
		
		/**
		 * timeout
		 */
		Element timeoutElt = DomUtils.getChildElementByTagName(element, EVENT_SERVER_TIMEOUT);
		if ( null != timeoutElt ) {
			// No fallback here: text such as "30s" makes Integer.parseInt throw
			// NumberFormatException out of readFrom.
			eventServerMetadata.setTimeout(Integer.parseInt(DomUtils.getTextValue(timeoutElt)));
		}
		
		/**
		 * work-threads
		 */
		Element workthreadsElt = DomUtils.getChildElementByTagName(element, EVENT_SERVER_WORK_THREADS);
		if(null != workthreadsElt){
			Element minsizeElt = DomUtils.getChildElementByTagName(workthreadsElt, MIN_SIZE);
			if(null != minsizeElt){
				// Bad or empty text gives 50. For example, "abc" becomes 50 and "20" becomes 20.
				eventServerMetadata.setMinSize(parseString(DomUtils.getTextValue(minsizeElt), 50));
			}
			Element maxsizeElt = DomUtils.getChildElementByTagName(workthreadsElt, MAX_SIZE);
			if(null != maxsizeElt){
				// Also falls back to 50, the same default as min-size.
				eventServerMetadata.setMaxSize(parseString(DomUtils.getTextValue(maxsizeElt), 50));
			}
			Element keepaliveElt = DomUtils.getChildElementByTagName(workthreadsElt, KEEP_ALIVE_TIME);
			if(null != keepaliveElt){
				// Falls back to 60 when the text is empty or not a number.
				eventServerMetadata.setKeepAliveTime(parseString(DomUtils.getTextValue(keepaliveElt), 60));
			}
			Element queuesizeElt = DomUtils.getChildElementByTagName(workthreadsElt, QUEUE_SIZE);
			if(null != queuesizeElt){
				// Falls back to -1 when the text is empty or not a number.
				eventServerMetadata.setQueueSize(parseString(DomUtils.getTextValue(queuesizeElt), -1));
			}
			Element rejectpolicyElt = DomUtils.getChildElementByTagName(workthreadsElt, REJECTED_POLICY);
			if(null != rejectpolicyElt){
				String rejectpolicy = DomUtils.getTextValue(rejectpolicyElt);
				try {
					// The class is loaded only to check that it can be found; the result is
					// discarded.
					ClassUtil.getClass(EventContainerParser.class.getClassLoader(), rejectpolicy);
				} catch (Throwable t) {
					// A class that cannot be loaded only produces a warning, and the name is still
					// stored below.
					logger.warn("RejectPolicy class" + rejectpolicy + " not found.", t);
				}
				eventServerMetadata.setRejectedExecutionHandler(rejectpolicy);
			}
		}
		
		/**
		 * work-threads-ref
		 */
		Element workthreadsrefElt = DomUtils.getChildElementByTagName(element, EVENT_SERVER_WORK_THREADS_REF);
		if(null != workthreadsrefElt){
			// Read independently of work-threads, so both can be set on the same metadata.
			eventServerMetadata.setResourceId(DomUtils.getTextValue(workthreadsrefElt));
		}
		
		/**
		 * ext-property
		 */
		Element extpropertyElt = DomUtils.getChildElementByTagName(element, EVENT_SERVER_EXT_PROPERTY);
		// Runs whether or not an ext-property element was found, and the resulting map replaces
		// the metadata's ext map.
		Map<String, String> properties = readExtProperty(extpropertyElt);
		eventServerMetadata.setExtMap(properties);
		
		return eventServerMetadata;
	}
	
    /**
     * Returns defaultNum for null, empty or unparsable text. Integer.parseInt does not trim, so "
     * 8" also yields the default.
     */
    private static int parseString(String str, int defaultNum) {
        int result = defaultNum;
        if (str != null && str.length() != 0) {
            try {
                result = Integer.parseInt(str);
            } catch (Throwable t) {
                result = defaultNum;
            }
        } else {
            result = defaultNum;
        }
        return result;
    }
    
    private static Map<String, String> readExtProperty(Element element) {
    	Map<String, String> properties = new HashMap<String, String>();
		List<Element> elements = DomUtils.getChildElementsByTagName(element,ENTRY);
		for (Element e : elements) {
			// Each entry's key and value attributes go into the map. A later entry with the same
			// key overwrites an earlier one, and a missing attribute gives an empty string.
			properties.put(e.getAttribute(KEY), e.getAttribute(VALUE));
		}
		return properties;
    }
}
