/*
 * Routes a stored-procedure event to one of three abstract callbacks by comparing its event type
 * string: start, end, or execution-time check. Each branch casts the event to MultiProcEvent, so
 * subclasses only implement the three callbacks.
 */
package com.icbc.ctp.persistence.event.impl;

import com.icbc.ctp.event.IEvent;
import com.icbc.ctp.event.IEventListener;
import com.icbc.ctp.event.exception.EventHandledException;

public abstract class AbstractMultiProcListener implements IEventListener {

    public abstract void onBeforeExecuted(MultiProcEvent me) throws EventHandledException;

    public abstract void onAfterExecuted(MultiProcEvent me) throws EventHandledException;

    public abstract void onExecuteTimeCheck(MultiProcEvent me) throws EventHandledException;

    public void handleEvent(IEvent event) throws EventHandledException
    {
        // Any other event type falls through every branch and is ignored; an event with a matching
        // type that is not a MultiProcEvent fails the cast with ClassCastException.
        if ("procedureStart".equals(event.getEventType()))
        {
            onBeforeExecuted((MultiProcEvent) event);
        } else if ("procedureEnd".equals(event.getEventType()))
        {
            onAfterExecuted((MultiProcEvent) event);
        }else if ("procedureExecTime".equals(event.getEventType()))
        {
            onExecuteTimeCheck((MultiProcEvent) event);
        }
    }

}
