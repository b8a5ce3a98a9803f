/*
 * Renders the Velocity template named by the templatePath input against the current context and
 * stores the text in outField. The template name goes into the context before the
 * CTPVelocityContext is built, so getResourceName can return it. The toolbox is built from that
 * same Velocity context. Output goes through a pooled VelocityWriter into a memory buffer and is
 * decoded with the encoding used to read the template.
 */
package com.icbc.ctp.velocity.opstep;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Input;
import com.icbc.ctp.core.annotations.Output;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.velocity.CTPVelocityContext;
import com.icbc.ctp.velocity.VelocityConstant;
import com.icbc.ctp.velocity.tools.CTPToolboxManager;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.apache.velocity.Template;
import org.apache.velocity.io.VelocityWriter;
import org.apache.velocity.runtime.RuntimeSingleton;
import org.apache.velocity.util.SimplePool;

@Input(name = {"templatePath", "encoding"}, description = {"模板存放相对路径","编码(默认UTF-8)"}, isVariable = {false, false}, mustInput = {true, true}, type = {"String", "String"})
@Output(name = "outField", description = "输出字段", type = "String")
public class GenTemplateOpStep extends OperationStep {

	// Holds up to 40 idle writers shared by all executions; get yields null when none is idle.
	private static SimplePool writerPool = new SimplePool(40);
	
	@Override
	protected int execute(IContext context) throws TranFailException {
		String templateName = (String)getInputValue(context, "templatePath");
		String encoding = (String)getInputValue(context, "encoding");
		if (templateName == null) {
			throw new TranFailException("the template path do not set");
		}
		if (encoding == null || "".equals(encoding)) {
			encoding = "UTF-8";
		}
		context.put("encoding", encoding);
		Template template = null;
		try {
			template = RuntimeSingleton.getTemplate(templateName, encoding);
		} catch (Exception e1) {
			throw new TranFailException("velocity4ctp-0001","get the module unsuccessfully", e1);
		}
		context.put(VelocityConstant.TEMPLATE_NAME, templateName);
		CTPVelocityContext vContext = new CTPVelocityContext(context);
		vContext.setToolbox(CTPToolboxManager.getSingleton().getToolbox(vContext));
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		VelocityWriter vw = null;
		try {
			vw = (VelocityWriter)writerPool.get();
			if (vw == null) {
				// A new writer gets a 4096-character buffer; a pooled one is pointed at this
				// call's buffer.
				vw = new VelocityWriter(new OutputStreamWriter(output, encoding), 4096, true);
			} else {
				vw.recycle(new OutputStreamWriter(output, encoding));
			}
			template.merge(vContext, vw);
		} catch (Exception e){
			throw new TranFailException("velocity4ctp-0002","merge the module unsuccessfully", e);
		} finally {
			try {
				if (vw != null) {
					// Flushing moves buffered characters into output before it is read below;
					// recycle(null) detaches the writer from this buffer before it goes back to
					// the pool.
					vw.flush();
					vw.recycle(null);
					writerPool.put(vw);
				}
			} catch (Exception ex) {}
		}
		setOutputValue(context, "outField", new String(output.toByteArray(), Charset.forName(encoding)));
		return 0;
	}

}
