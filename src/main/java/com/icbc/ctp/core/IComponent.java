/*
 * Contract for an identified unit built from a model definition: doExecute runs it against a
 * shared context, returns an untyped result and may fail with TranFailException.
 */
package com.icbc.ctp.core;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.model.IDefinition;

public interface IComponent {
	/**
	 * Interface constants, so every implementer shares these exact string values.
	 */
	public static final String END = "END";
	public static final String STATE_CODE = "stateCode";
	public static final String ERROR_CODE = "errorCode";

	public String getId();

	public IDefinition getDefinition();

	public Object doExecute(IContext context) throws TranFailException;
}
