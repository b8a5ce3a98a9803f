/*
 * Wraps the page name in a JspViewer. The context is not read.
 */
package com.icbc.cte.update.vfactory;

import com.icbc.ctp.channel.IViewer;
import com.icbc.ctp.channel.viewers.JspViewer;
import com.icbc.ctp.core.IContext;

public class JspViewerFactory implements IViewerFactory {

	public IViewer processViewer(IContext context, String pageName) {
		IViewer retView = null;
		retView = new JspViewer();
		((JspViewer) retView).setPageName(pageName);
		return retView;
	}
}
