/*
 * Renders the channel context of a request as a JSON response through a Velocity template.
 * doPresentation loads the template named by templateName in the configured encoding and records
 * that name in the context. It then wraps the context in a CTPVelocityContext that carries the
 * toolbox, and merges the template into a writer over the response stream. templateName has to be
 * set before doPresentation runs, and one encoding value serves the template read, the
 * content-type charset and the writer.
 */
package com.icbc.ctp.velocity.viewers;

import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.IViewer;
import com.icbc.ctp.channel.annotations.ViewerParam;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.velocity.CTPVelocityContext;
import com.icbc.ctp.velocity.VelocityConstant;
import com.icbc.ctp.velocity.tools.CTPToolboxManager;

import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.velocity.Template;
import org.apache.velocity.app.Velocity;

/**
 * 用Velocity模板把渠道上下文渲染为JSON写给客户端，模板中可使用工具箱中的工具
 */
public class JsonViewer implements IViewer {

	private String id = null;

	// 模板相对路径
	@ViewerParam(isVariable = false)
	private String templateName = null;

	/**
	 * The default is given twice, in the annotation and in the initializer, and the field keeps
	 * utf-8 when setEncoding is never called.
	 */
	@ViewerParam(isVariable = false, defaultValue = "utf-8")
	private String encoding = "utf-8";

	public void doPresentation(IChannelRequest channelRequest, IChannelResponse channelResponse) throws Exception {
		IContext context = channelRequest.getChannelContext();
		Template template = Velocity.getTemplate(templateName, encoding);
		context.put(VelocityConstant.TEMPLATE_NAME, templateName);
		CTPVelocityContext vContext = new CTPVelocityContext(context);
		// The toolbox is built from vContext itself, so the tools are bound to this request's
		// context.
		vContext.setToolbox(CTPToolboxManager.getSingleton().getToolbox(vContext));

		channelResponse.setContentType("application/json;charset=" + encoding);
		// The writer uses the same encoding as the charset in the content type, so the declared
		// charset matches the bytes.
		Writer writer = new OutputStreamWriter(channelResponse.getOutputStream(), encoding);
		template.merge(vContext, writer);
		// flush pushes the buffered characters into the response stream; the writer is not closed,
		// so the stream stays open.
		writer.flush();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
