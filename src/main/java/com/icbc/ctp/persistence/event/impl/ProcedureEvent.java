/*
 * Event for a stored-procedure operation step. It extends OpStepEvent with the ProcedureDefinition
 * being run and routes itself to the procedureListenerChain; the second constructor also passes an
 * exception to the superclass.
 */
package com.icbc.ctp.persistence.event.impl;

import com.icbc.ctp.core.IComponent;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.event.impl.OpStepEvent;
import com.icbc.ctp.jdbc.reader.procedure.ProcedureDefinition;

/**
 * 存储过程执行事件
 */
public class ProcedureEvent extends OpStepEvent {
    /**
     * Definition of the procedure this event concerns, set by both constructors after the
     * superclass call.
     */
    private ProcedureDefinition pd;

    public ProcedureDefinition getPd() {
        return this.pd;
    }

    public void setPd(ProcedureDefinition pd) {
        this.pd = pd;
    }

    public ProcedureEvent(String eventType, IComponent opStep, ProcedureDefinition pd, IContext context)
    {
        super(eventType, opStep, null, context);
        super.setEventChainName("procedureListenerChain");
        setPd(pd);
    }

    public ProcedureEvent(String type, IComponent opStep, ProcedureDefinition pd, IContext context, Exception e)
    {
        super(type, opStep, context, e);
        super.setEventChainName("procedureListenerChain");
        setPd(pd);
    }
}
