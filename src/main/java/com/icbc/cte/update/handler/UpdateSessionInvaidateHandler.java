/*
 * After the parent SessionInvaidateHandler has handled the request, this handler builds a JSP
 * viewer for signOffJspName. It stores that viewer under "return_viewer" in the channel context.
 */
package com.icbc.cte.update.handler;

import com.icbc.cte.base.TranFailException;
import com.icbc.cte.update.vfactory.IViewerFactory;
import com.icbc.cte.update.vfactory.JspViewerFactory;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.IViewer;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.channel.handlers.SessionInvaidateHandler;

public class UpdateSessionInvaidateHandler extends SessionInvaidateHandler {

	/**
	 * Defaults to "signOff.jsp" unless setSignOffJspName supplies another page.
	 */
	private String signOffJspName = "signOff.jsp";

	/**
	 * 设置配置文件中的signOffJsp名
	 * @param signOffJspName
	 */
	public void setSignOffJspName(String signOffJspName) {
		this.signOffJspName = signOffJspName;
	}

	/* (non-Javadoc)
	 * @see com.icbc.ctp.channel.handlers.SessionInvaidateHandler#handleRequest(com.icbc.ctp.channel.IChannelRequest, com.icbc.ctp.channel.IChannelResponse)
	 */
	public void handleRequest(IChannelRequest request, IChannelResponse response) throws HandlerException {
		// The parent's session handling runs first, so the viewer is created only if that step did
		// not throw.
		super.handleRequest(request, response);
		IViewerFactory vFactory = null;
		vFactory = new JspViewerFactory();
		
		IViewer retView = null;
		try {
			// The factory is called through IViewerFactory, whose signature declares
			// TranFailException. That exception is caught here and rewrapped.
			retView = vFactory.processViewer(request.getChannelContext(), this.signOffJspName);
		} catch (TranFailException e) {
			// A failure is wrapped as a HandlerException with code channel4ctp.
			throw new HandlerException("channel4ctp", "Sign back to view handle with error", e);
		}
		request.getChannelContext().put("return_viewer", retView);
	}
}
