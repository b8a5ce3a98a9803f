/*
 * Turns the request context and a page or template name into the viewer that renders the response.
 */
package com.icbc.cte.update.vfactory;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.channel.IViewer;
import com.icbc.ctp.core.IContext;

public abstract interface IViewerFactory
{
	public abstract IViewer processViewer(IContext context, String pageName)
			throws TranFailException;
}
