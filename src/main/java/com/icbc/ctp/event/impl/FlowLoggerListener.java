/*
 * Logs flow entry, normal exit and exceptions through the page-flow system logger. Before a flow
 * runs, it clears the current SystemRuntimeDataHelper's flow action info, assigns a new
 * transaction id, pushes the flow id and action name, and then logs entry. The plain after event
 * and unit events do nothing here.
 */
package com.icbc.ctp.event.impl;

import com.icbc.ctp.core.IComposite;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.event.IFlowEvent;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.logging.ISysLogger;
import com.icbc.ctp.logging.SysLoggerFactoryProvider;
import com.icbc.ctp.logging.SystemRuntimeDataHelper;
import com.icbc.ctp.utility.UUIDUtil;

public class FlowLoggerListener extends AbstractFlowListener {

	private static ISysLogger sysLogger = SysLoggerFactoryProvider.getFactory()
			.getPageflowLogger(); // 日志接口

	@Override
	public String getEventListenerName() {
		return null;
	}

	@Override
	public void onAfterExecuted(IFlowEvent event) throws EventHandledException {
	}

	@Override
	public void onAfterNormalExecuted(IFlowEvent event)
			throws EventHandledException {
		
		// Exit is logged only on normal completion. The exception path logs the exception instead
		// and never calls exit.
		if (sysLogger.isSysEnabled()) {
			sysLogger.exit();
		}
		
	}

	@Override
	public void onBeforeExecuted(IFlowEvent event) throws EventHandledException {
		/**
		 * 1:创建SystemRuntimeDataHelper对象
		 */
		SystemRuntimeDataHelper srdh = SystemRuntimeDataHelper.getCurInstance();
		// Clearing first means earlier flow action info is not carried into this flow's push.
		srdh.clearFlowActionInfo();
		srdh.setTransactionId(UUIDUtil.getUUID());
		/**
		 * 2:直接从Context里面获取交易ID名称
		 */
		IContext context = event.getContext();
		IComposite flow = event.getFlow();
		String flowId = flow.getId();
		String flowActionName = null;

		// Any lookup failure leaves the action name null. It is still pushed, so the flow id is
		// recorded either way.
		try {
			flowActionName = (String) context
					.getValueAt("flowActionName");
		} catch (Exception e) {
		}

		srdh.pushFlowActionInfo(flowId, flowActionName);
		if (sysLogger.isSysEnabled()) {
			sysLogger.entry();
		}

	}

	public void onExecuteThrowing(IFlowEvent event) {
		if (sysLogger.isSysEnabled()) {
			sysLogger.exception(null, event.getException());
		}
	}

	@Override
	public void onBeforeUnitExecuted(IFlowEvent event)
			throws EventHandledException {
	}

}
