/*
 * Operation step that renders the format named by the formatId input from the context and stores
 * the result under stringTarget, prefixed with an XML declaration that names the charset input.
 */
package com.icbc.ctp.newfmt.opstep;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Input;
import com.icbc.ctp.core.annotations.Output;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.newfmt.IFormat;

@Input(name = { "formatId", "charset" }, isVariable = { false, false })
@Output(name = { "stringTarget" })
public class NewFmtOpStep extends OperationStep {

	@Override
	protected int execute(IContext context) throws TranFailException {

		String id = (String) getInputValue(context, "formatId");
		String xml = IFormat.F.format(id, context);
		String charSet = "GBK";
		// Any failure while reading charset leaves "GBK" in the declaration.
		try {
			charSet = (String) getInputValue(context, "charset");
		} catch (Exception e) {
		}
		String xmlHead = "<?xml version=\"1.0\" encoding=\"" + charSet + "\"?>";
		setOutputValue(context, "stringTarget", xmlHead.concat(xml));
		return 0;

	}

}
