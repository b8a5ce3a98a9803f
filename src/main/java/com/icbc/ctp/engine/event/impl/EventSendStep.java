package com.icbc.ctp.engine.event.impl;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.engine.event.api.EventDefinitionManager;
import com.icbc.ctp.engine.event.api.EventServiceManager;
import com.icbc.ctp.engine.event.api.IEventService;
import com.icbc.ctp.engine.event.api.send.EventSendTemplate;

import java.io.Serializable;

/**
 * Op step of an event flow: sends its input eventData as the event eventId of the event service
 * eventServiceId to every subscriber interested in it (EventSendTemplate.sendEvent). The event
 * service puts its id into the flow's context as "eventServiceID" and the published data as
 * "param":
 * 
 * <pre>
 * &lt;opstep id="send" type="com.icbc.ctp.engine.event.impl.EventSendStep"&gt;
 *   &lt;input name="eventServiceId" src="eventServiceID"/&gt;
 *   &lt;input name="eventId" src="'order.created'"/&gt;
 *   &lt;input name="eventData" src="param"/&gt;
 *   &lt;output name="serialNOs" target="serialNOs"/&gt;   (optional: the serial numbers of the events sent)
 * &lt;/opstep&gt;
 * </pre>
 */
public class EventSendStep extends OperationStep {

    @Override
    protected int execute(IContext context) throws TranFailException {
        String serviceId = (String) getInputValue(context, "eventServiceId");
        IEventService service = EventServiceManager.getInstance().getEventService(serviceId);
        if (service == null) {
            throw new TranFailException("", "Event service [" + serviceId + "] is not defined.");
        }
        String[] serialNOs = new EventSendTemplate().sendEvent(service.getDefinition(),
                EventDefinitionManager.getInstance().getEventDefinition((String) getInputValue(context, "eventId")),
                (Serializable) getInputValue(context, "eventData"));
        if (getOutputMap().containsKey("serialNOs")) {
            setOutputValue(context, "serialNOs", serialNOs);
        }
        return 0;
    }
}
