/*
 * Entry handler that runs one operation per request message. It takes the op type from the status
 * headers or else the service code, builds the operation and its context, runs it, and forwards
 * the original message to the container's in-reply channel. A failure goes to the in-error channel
 * as an OperationExecuteException with code CORE_00076, on a copy of the message carrying the
 * merged status headers. The handler is also an access controller, so the broker can switch
 * request processing off and on.
 */
package com.icbc.ctp.core.impl.messagehandler;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.util.MuoObjectUtil;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.OperationExecuteException;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.ExecuteStatus;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.infra.management.accesscontrol.AccessControllerBroker;
import com.icbc.ctp.infra.management.accesscontrol.IAccessController;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public class OpInRequestMsgHandler extends AbstractCTPMessageHandler implements
		IAccessController {

	private static final Log debugLog = LogFactory.getDebugLog();
	
	/**
	 * Static, so rejectedExec or resumeExec on any instance applies to every instance; it starts
	 * open.
	 */
	private static AtomicBoolean accessStatus = new AtomicBoolean(true);
	
	/**
	 * Each new instance registers itself with the broker under the same class-name key.
	 */
	public OpInRequestMsgHandler(){
		AccessControllerBroker.INSTANCE.register(OpInRequestMsgHandler.class.getName(), this);
	}

	@Override
	protected void handleMessageInternal(Message<?> message) throws Exception {
		
		// The rejection is thrown before the try, so it reaches the caller instead of the error
		// channel.
		if (!accessStatus.get()) {
			throw new RejectedExecutionException(
					"The current application refused access.");
		}
		
		Operation op = null;
		ExecuteStatus executeStatus = null;
		IContext context = null;
		try {

			String operationType = (String) message.getHeaders().get(
					"$icbc.kernel.service.code");
			executeStatus = MsgHandleUtil.getStatusFromMsg(message);

			// The service code becomes the current op type only when the message carries none yet.
			// The transaction id was issued by OperationLogListener before the entry line.
			if (operationType != null && null == executeStatus.getCurrOpType()) {
				executeStatus.setCurrOpType(operationType);
			}

			OpAssemblyFactory opFactory = OpAssemblyFactory.getInstance();
			op = opFactory .createOperation(executeStatus.getCurrOpType());

			context = MsgHandleUtil.getContext(message);

			// The container id is stored in the context before execution, so code reading the
			// context during the run can find it.
			context.put("_CONTAINER_TMP_HOUSE", getContainer().getId());

			MuoObjectUtil.setContextToMuoObject(context);
			
			
			op.doInternalExecute(context);
			// After a successful run the original request message is forwarded, not a rebuilt one.
			container.getInReplyChannel().send(message);
		} catch (Exception e) {
			// 操作未能创建时使用消息中的操作类型
			String opType = (op != null) ? op.getType()
					: (executeStatus != null ? executeStatus.getCurrOpType() : null);
			OperationExecuteException exception = new OperationExecuteException(
					EngineExceptionCode.CORE_00076, "excute operation["
							+ opType + "] error", e, new Object[]{opType});

			handleException(
					MsgHandleUtil.mergeStatus(message, executeStatus).build(),
					exception);

		}
	}

	@Override
	public void rejectedExec() {
		accessStatus.set(false);
	}
	
	@Override
	public void resumeExec() {
		accessStatus.set(true);
	}
	
	public static Log getDebuglog() {
		return debugLog;
	}
	 

}
