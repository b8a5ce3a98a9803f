/*
 * Carries the data of one stored-procedure call to the listeners: call name, context, input
 * parameter list, procedure definition and, for the timing event, the elapsed time. Both argument
 * constructors store the type as the event type and route the event to the chain named
 * multiProcedureListenerChain. Listeners such as AbstractMultiProcListener choose their callback
 * from that event type.
 */
package com.icbc.ctp.persistence.event.impl;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.event.impl.AbstractEvent;
import com.icbc.ctp.jdbc.reader.InputParam;
import com.icbc.ctp.jdbc.reader.procedure.ProcedureDefinition;

import java.util.List;

/**
 * 存储过程执行事件
 */
public class MultiProcEvent extends AbstractEvent {
    private String callName;
    private IContext context;
    private List<InputParam> newList;
    private ProcedureDefinition procedured;
    /**
     * Elapsed execution time. It stays 0 when the five-argument constructor is used, and
     * MultiProcListener compares it against its timeout in the same unit.
     */
    private long time;
    /**
     * Copy of the event type. setType changes only this field, not the event type that handlers
     * dispatch on.
     */
    private String type;

    /**
     * Leaves the event type and chain name unset, so the setters and the superclass setters must
     * fill them before dispatch.
     */
    public MultiProcEvent()
    {
    }

    public MultiProcEvent(String type, List<InputParam> newList, ProcedureDefinition procedured, IContext context, String callName)
    {
        super.setEventType(type);
        super.setEventChainName("multiProcedureListenerChain");
        this.type = type;
        this.newList = newList;
        this.procedured = procedured;
        this.context = context;
        this.callName = callName;
    }

    public MultiProcEvent(String type, List<InputParam> newList, ProcedureDefinition procedured, IContext context, String callName, long time)
    {
        super.setEventType(type);
        super.setEventChainName("multiProcedureListenerChain");
        this.callName = callName;
        this.context = context;
        this.newList = newList;
        this.procedured = procedured;
        this.time = time;
        this.type = type;
    }

    public String getCallName()
    {
        return this.callName;
    }

    public IContext getContext()
    {
        return this.context;
    }

    public List<InputParam> getNewList()
    {
        return this.newList;
    }

    public ProcedureDefinition getProcedured()
    {
        return this.procedured;
    }

    public long getTime()
    {
        return this.time;
    }

    public String getType()
    {
        return this.type;
    }

    public void setCallName(String callName)
    {
        this.callName = callName;
    }

    public void setContext(IContext context)
    {
        this.context = context;
    }

    public void setNewList(List<InputParam> newList)
    {
        this.newList = newList;
    }

    public void setProcedured(ProcedureDefinition procedured)
    {
        this.procedured = procedured;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public void setType(String type)
    {
        this.type = type;
    }
}
