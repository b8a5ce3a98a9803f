/*
 * Requires SSO credentials only when the enableSSIC property is "true", in any letter case: the
 * servlet request must then carry a non-null ssiCredentials attribute, or the handler fails with
 * code 0056. With the flag off, every request passes unchecked.
 */
package com.icbc.ctp.channel.handlers;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.EnvProperties;
import com.icbc.ctp.channel.IChannelHandler;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.channel.http.HttpChannelRequest;

/**
 * 校验SSIC登录凭证
 */
public class SsicCheckerHandler implements IChannelHandler {
	private static Log logger = LogFactory.getCtpLog(SsicCheckerHandler.class);

	private static final String HANDLER_NAME = "SsicCheckerHandler";

	public String getHandlerName() {
		return HANDLER_NAME;
	}

	public void handleRequest(IChannelRequest req, IChannelResponse resp)
			throws HandlerException {
		logger.debug("->channel4ctp:SsicCheckerHandler",
				"SsicCheckerHandler is running...");
		String ssicFlag = EnvProperties.getInstance().get("enableSSIC");
		if ("true".equalsIgnoreCase(ssicFlag)) {// 支持SSIC登录
			// When the flag is on, the request must be an HttpChannelRequest; any other request
			// type makes this cast throw ClassCastException.
			HttpChannelRequest httpRequest = (HttpChannelRequest) req;
			Object obj = httpRequest.getHttpReqeust()
					.getAttribute("ssiCredentials");
			if (obj == null) {
				throw new HandlerException("channel4ctp-0056",
						"ssic check failed,please relogin.");
			}
		}
	}
}
