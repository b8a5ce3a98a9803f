/*
 * Builds an EventServiceDefinition from a DOM element and refuses any element whose id attribute
 * is blank. Optional child elements fill name, description, flow id, validity and retry settings,
 * and a policy class. An ext-class child is also loaded by reflection as an IEventService, and
 * that object is linked back to the definition. Numeric tags are parsed without guards, so a
 * malformed number ends the parse with an exception, while a failing ext class is only logged.
 */
package com.icbc.ctp.engine.event.impl.config;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.engine.event.api.IEventService;
import com.icbc.ctp.engine.event.impl.EventServiceDefinition;
import com.icbc.ctp.utility.ClassUtil;
import com.icbc.ctp.utility.DomUtils;
import com.icbc.ctp.utility.ExtPropertyHelper;

import org.w3c.dom.Element;

public class EventServiceParser {

    private static Log            logger                      = LogFactory.getLog(EventServiceParser.class);

    private static final long     serialVersionUID            = -9031823018609504684L;

    private static final String   EVENT_SERVICE_ID            = "id";
    private static final String   EVENT_SERVICE_NAME          = "name";
    private static final String   EVENT_SERVICE_DESCRIPTION   = "description";
    private static final String   EVENT_SERVICE_FLOW_ID       = "flow-id";

    /**
     * Unlike EventDefinitionParser, which reads validity and retry values from ext-property
     * entries, this parser takes them from the dedicated child tags named here.
     */
    private static final String   EVENT_SERVICE_EXT_CLASS     = "ext-class";
    private static final String   EVENT_SERVICE_VALID_TIME    = "valid-time";
    private static final String   EVENT_SERVICE_RETRY_COUNT   = "max-retry-count";
    private static final String   EVENT_SERVICE_RETRY_INTERVAL = "retry-interval";
    private static final String   EVENT_SERVICE_POLICY_CLASS   = "policy-class";
    
    private static final String   EVENT_SERVICE_EXT_PROPERTY  = "ext-property";

    public static EventServiceDefinition readFrom(Element element) {
        EventServiceDefinition eventServiceDefinition = new EventServiceDefinition();

        String eventServiceID = element.getAttribute(EVENT_SERVICE_ID);
        // DOM getAttribute yields an empty string for an absent attribute, so this check rejects
        // both a missing id and a whitespace-only one such as id="  ".
        if (null != eventServiceID && !"".equals(eventServiceID.trim())) {

            eventServiceDefinition.setId(eventServiceID);

            Element nameElt = DomUtils.getChildElementByTagName(element,
                    EVENT_SERVICE_NAME);
            if (nameElt != null) {
                eventServiceDefinition.setName(DomUtils.getTextValue(nameElt));
            }
            Element descElt = DomUtils.getChildElementByTagName(element,
                    EVENT_SERVICE_DESCRIPTION);
            if (descElt != null) {
                eventServiceDefinition.setDescription(DomUtils
                        .getTextValue(descElt));
            }

            Element flowIdElt = DomUtils.getChildElementByTagName(element,
                    EVENT_SERVICE_FLOW_ID);
            if (flowIdElt != null) {
                eventServiceDefinition.setFlowId(DomUtils.getTextValue(flowIdElt));
            }

            Element extImplClassElt = DomUtils.getChildElementByTagName(
                    element, EVENT_SERVICE_EXT_CLASS);
            if (extImplClassElt != null) {
                String extImplClass = DomUtils.getTextValue(extImplClassElt);
                // A blank ext-class tag is ignored entirely and leaves extClass unset.
                if (null != extImplClass && !"".equals(extImplClass.trim())) {
                    // The class name is recorded before loading, so it stays on the definition
                    // even when instantiation below fails.
                    eventServiceDefinition.setExtClass(extImplClass);
                    try {
                        Class extImplClazz = ClassUtil.getClass(
                                EventServiceParser.class.getClassLoader(),
                                extImplClass);
                        // newInstance needs an accessible no-argument constructor; a missing
                        // class, a missing constructor or a class that is not an IEventService
                        // raises an error caught below.
                        IEventService extEventService = (IEventService) extImplClazz
                                .newInstance();
                        // The instance receives the definition before being attached to it, so the
                        // two reference each other once parsing returns.
                        extEventService.setDefinition(eventServiceDefinition);
                        eventServiceDefinition.setExtEventService(extEventService);
                    } catch (Throwable t) {
                        logger.error(
                                "Load event service ext class ''{0}'' error.",
                                new Object[] { extImplClass }, t);
                    }
                }

            }

            Element validTimeElt = DomUtils.getChildElementByTagName(element,
                    EVENT_SERVICE_VALID_TIME);
            if (validTimeElt != null) {
                // Parsed as a float and then truncated toward zero, so "2.9" gives 2 and "1e3"
                // gives 1000; non-numeric text throws NumberFormatException out of readFrom.
                eventServiceDefinition.setValidTime((int) Float.parseFloat(
                        DomUtils.getTextValue(validTimeElt)));
            }
            Element retryCountElt = DomUtils.getChildElementByTagName(element,
                    EVENT_SERVICE_RETRY_COUNT);
            if (retryCountElt != null) {
                // Integer.parseInt accepts only whole numbers, so "3.0" throws here although
                // valid-time above would accept it.
                eventServiceDefinition.setMaxRetryCount(Integer.parseInt(DomUtils
                        .getTextValue(retryCountElt)));
            }
            Element retryIntervalElt = DomUtils.getChildElementByTagName(
                    element, EVENT_SERVICE_RETRY_INTERVAL);
            if (retryIntervalElt != null) {
                eventServiceDefinition.setRetryInterval(Integer.parseInt(DomUtils
                        .getTextValue(retryIntervalElt)));
            }
            Element policyClassElt = DomUtils.getChildElementByTagName(
                    element, EVENT_SERVICE_POLICY_CLASS);
            if (policyClassElt != null) {
            	String policyClass = DomUtils.getTextValue(policyClassElt);
                if (null != policyClass && !"".equals(policyClass.trim())) {
                    eventServiceDefinition.setPolicyClass(policyClass);
                }
            }
            
            eventServiceDefinition.setExtProperty(ExtPropertyHelper
                    .load(DomUtils.getChildElementByTagName(element,
                            EVENT_SERVICE_EXT_PROPERTY)));
            return eventServiceDefinition;
        } else {
            logger.error("event service id is not set.");
            // The error is logged and also thrown, so callers get an unchecked exception rather
            // than a definition without an id.
            throw new RuntimeException("event service  id is not set.");
        }

    }

}
