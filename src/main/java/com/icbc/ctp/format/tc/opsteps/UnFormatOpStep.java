/*
 * Parses the string from the xml input with the UnFormat singleton and the definition named by
 * formatId, writing the parsed values straight into the context; no output value is set.
 */
package com.icbc.ctp.format.tc.opsteps;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Input;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.format.UnFormat;
import com.icbc.ctp.format.exception.FormatException;

/**
 * 使用UnFormat解析xml,并将结构放到Context
 * 
 */
@Input(name = { "formatId", "xml" }, isVariable = { false, true })
public class UnFormatOpStep extends OperationStep
{

	@Override
	public int execute(IContext context) throws TranFailException
	{
		String xml = (String) this.getInputValue(context, "xml");

		String formatId = (String) this.getInputValue(context, "formatId");
		UnFormat unformat = UnFormat.getSinglton();
		try
		{
			unformat.unFormat(xml, formatId, context);
		}
		catch (FormatException e)
		{
			// Parse errors surface as TranFailException carrying the original cause.
			throw new TranFailException("", "unformat Exception.", e);
		}

		return 0;
	}

}
