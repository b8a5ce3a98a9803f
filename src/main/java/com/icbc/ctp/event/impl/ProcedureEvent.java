/*
 * Passes both constructor forms straight to the persistence layer's ProcedureEvent of the same
 * simple name, giving this package its own type that the listeners here cast to.
 */
package com.icbc.ctp.event.impl;

import com.icbc.ctp.core.IComponent;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.jdbc.reader.procedure.ProcedureDefinition;

public class ProcedureEvent extends
		com.icbc.ctp.persistence.event.impl.ProcedureEvent {

	public ProcedureEvent(String type, IComponent opStep,
			ProcedureDefinition pd, IContext context) {
		super(type, opStep, pd, context);
	}

	public ProcedureEvent(String type, IComponent opStep,
                          ProcedureDefinition pd, IContext context, Exception e) {
		super(type, opStep, pd, context, e);
	}
}
