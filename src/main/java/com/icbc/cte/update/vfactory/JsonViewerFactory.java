/*
 * Creates a JsonViewer for the given template name, with the encoding chosen from settings
 * according to the context's netType.
 */
package com.icbc.cte.update.vfactory;

import com.icbc.cte.base.CTEConstance;
import com.icbc.cte.base.Settings;
import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.channel.IViewer;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.velocity.viewers.JsonViewer;

public class JsonViewerFactory implements IViewerFactory {

	public IViewer processViewer(IContext context, String templateName) throws TranFailException {
		IViewer retView = null;
		retView = new JsonViewer();
		((JsonViewer) retView).setTemplateName(templateName);
		((JsonViewer) retView).setEncoding(getEncoding(context));
		return retView;
	}

	/**
	 * Tries sessionCfg.encoding plus netType first, then the "encoding" environment property, then
	 * "utf-8". A netType that is missing, null or fails to read counts as empty, which gives the
	 * key "sessionCfg.encoding".
	 */
	public String getEncoding(IContext context) {
		String netType = "";
		try {
			netType = (String) context.getValueAt("netType");
		} catch (Exception e) {
		}
		if (netType == null) {
			netType = "";
		}
		String encoding = (String) Settings.getSettings().tryGetValueAt("sessionCfg.encoding" + netType);
		// A blank configured encoding is treated the same as a missing one.
		if ((encoding == null) || (encoding.trim().equals(""))) {
			encoding = CTEConstance.getEnvProperty("encoding");
		}
		if ((encoding == null) || (encoding.trim().equals(""))) {
			encoding = "utf-8";
		}
		return encoding;
	}
}
