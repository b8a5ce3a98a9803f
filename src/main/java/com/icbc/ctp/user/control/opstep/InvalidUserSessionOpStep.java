/*
 * Hands the sessionList input, a list of string maps, to the service's addSessionSignOffFlags. The
 * service comes from the @Reference with default module userRepeatControl, or from setService, and
 * must be set before execute runs. The step returns 0 on success and -1 after reporting a failure
 * through inException.
 */
package com.icbc.ctp.user.control.opstep;

import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Input;
import com.icbc.ctp.core.annotations.Reference;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.user.control.services.UserRepeatControlServices;

import java.util.List;
import java.util.Map;

/**
 * 失效用户的sessionList操作<br>
 * 标记为已注销
 */
@Input(name = "sessionList", type = "List", description = "从待注销用户表中查出的属于本服务器的sessionList", isVariable = true, mustInput = true)
public class InvalidUserSessionOpStep extends OperationStep {
	private static Log ctpLog = LogFactory.getCtpLog();
	
	@Reference(name = "service", description = "UserRepeatControlServices", defaultModuleId = "userRepeatControl")
	protected UserRepeatControlServices service;

	public void setService(UserRepeatControlServices service) {
		this.service = service;
	}
	
	@Override
	protected int execute(IContext context) throws TranFailException {
		List<Map<String, String>> list = null;
		try {
			list = (List<Map<String, String>>) getInputValue(context, "sessionList");
			// A null list is skipped and still counts as success.
			if (list != null) {
				service.addSessionSignOffFlags(list);
			}
			return 0;
		} catch (TranFailException e) {
			// A TranFailException is reported unchanged; any other exception is first wrapped
			// under code InvalidUserSessionOpStep001 and logged.
			inException(context, e);
		} catch (Exception e) {
			TranFailException ctee = new TranFailException(
					"InvalidUserSessionOpStep001",
					"InvalidUserSessionOpStep.execute()", e);
			ctpLog.error("->tcpip:InvalidUserSessionOpStep",
					"execute InvalidUserSessionOpStep error!", ctee);
			inException(context, ctee);
		}
		// Reached only after one of the catch blocks.
		return -1;
	}

}
