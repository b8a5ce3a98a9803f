/*
 * Builds a TextViewer whose text is the string value stored in the context under pageName. Blank
 * text is replaced by an XML error fragment built from the "CTEException" context entry. The
 * encoding is resolved in the same order as in JsonViewerFactory.
 */
package com.icbc.cte.update.vfactory;

import com.icbc.cte.base.CTEConstance;
import com.icbc.cte.base.Settings;
import com.icbc.cte.base.TranFailException;
import com.icbc.cte.update.viewer.TextViewer;
import com.icbc.ctp.channel.IViewer;
import com.icbc.ctp.core.IContext;

public class TextViewerFactory implements IViewerFactory {

	public IViewer processViewer(IContext context, String pageName) {
		IViewer retView = null;
		retView = new TextViewer();

		String xmlStr = null;
		try {
			// pageName is a context key, and the text of its value is the response text.
			Object value = context.getValueAt(pageName);
			xmlStr = (value == null) ? null : value.toString();
		} catch (Exception e) {
			// A lookup failure produces a non-blank error fragment, so the CTEException fallback
			// below is skipped.
			xmlStr = "<exception><errorMsg>ErrorMessage:not define reply page," + e.getMessage() + "</errorMsg></exception>";
		}
		// A null or all-whitespace value becomes "" unless an exception can be found in the
		// context.
		if ((xmlStr == null) || (xmlStr.trim().length() == 0)) {
			xmlStr = "";
			TranFailException et = null;
			try {
				et = (TranFailException) context.getValueAt("CTEException");
			} catch (Exception ee) {
				// If reading CTEException itself fails, the text reports that failure instead.
				xmlStr = "<exception><errorMsg>can not get CTEException information:" + ee.getMessage() + " </errorMsg></exception>";
			}
			if (et != null) {
				// The stored exception's error code and message are placed in errorCode and
				// errorMsg elements.
				xmlStr = "<exception><errorCode>" + et.getErrorCode() + "</errorCode><errorMsg>" + et.getMessage() + "</errorMsg></exception>";
			}
		}
		((TextViewer) retView).setEncoding(getEncoding(context));
		((TextViewer) retView).setTextStr(xmlStr);
		return retView;
	}

	/**
	 * Uses the same lookup order as JsonViewerFactory: the per-netType setting, then the
	 * "encoding" environment property, then "utf-8".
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
		if ((encoding == null) || (encoding.trim().equals(""))) {
			encoding = CTEConstance.getEnvProperty("encoding");
		}
		if ((encoding == null) || (encoding.trim().equals(""))) {
			encoding = "utf-8";
		}
		return encoding;
	}
}
