/*
 * Operation step that parses the xml input with the format named by formatId and writes the
 * extracted values into the context; it returns 0 whenever unformat does not throw.
 */
package com.icbc.ctp.newfmt.opstep;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Input;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.newfmt.UnFormat;

@Input(name = { "formatId", "xml" }, isVariable = { false, true })
public class NewUnFmtOpstep extends OperationStep {

	@Override
	protected int execute(IContext context) throws TranFailException {
		String xml = (String) this.getInputValue(context, "xml");
		String formatId = (String) this.getInputValue(context, "formatId");
		UnFormat.get().unformat(formatId, xml, context);
		return 0;
	}

}
