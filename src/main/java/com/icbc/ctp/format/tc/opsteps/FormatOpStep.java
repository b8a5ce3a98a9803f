/*
 * Operation step that renders context data into an XML string with the Format singleton. It uses
 * the definition named by the formatId input and the xmlEncoding input, then stores the string
 * under the stringTarget output.
 */
package com.icbc.ctp.format.tc.opsteps;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Input;
import com.icbc.ctp.core.annotations.Output;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.format.Format;
import com.icbc.ctp.format.exception.FormatException;

@Input(name = { "formatId", "xmlEncoding" }, description = { "Format定义的id", "生成的xml的编码" }, type = { "String", "String" }, isVariable = {
		false, false })
@Output(name = "stringTarget", description = "生成的xml放到context的目标", type = "String")
public class FormatOpStep extends OperationStep
{

	@Override
	public int execute(IContext context) throws TranFailException
	{
		String formatId = (String) getInputValue(context, "formatId");
		String xmlEncoding = (String) getInputValue(context, "xmlEncoding");
		Format format = Format.getSinglton();
		String xml = null;
		try
		{
			xml = format.format(formatId, context, xmlEncoding);
		}
		catch (FormatException e)
		{
			// A FormatException is wrapped so that the step fails through TranFailException with
			// an empty code, and the original cause is kept.
			throw new TranFailException( "", "Format Exception.",e);
		}

		this.setOutputValue(context, "stringTarget", xml);

		return 0;
	}

}
