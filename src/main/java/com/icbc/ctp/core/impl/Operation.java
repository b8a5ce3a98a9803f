/*
 * Composite orchestration unit that keeps its steps by id and offers two execution paths.
 * doExecute builds a separate opg context, sends it as a message to the default OP executor
 * container and blocks on a private one-slot reply queue. It then copies the results back and
 * rethrows any exception carried in the reply. doInternalExecute passes the context to
 * executeOperation, from the start or from a named step. On failure it records the exception,
 * emits a monitor event and rolls back through the ITransactionManager before rethrowing. Both
 * paths load that manager through SrvLoaderUtil.
 */
package com.icbc.ctp.core.impl;

import com.icbc.cte.base.CTEInvalidRequestException;
import com.icbc.cte.base.CTEObjectNotFoundException;
import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.IMonitorLog;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IComponent;
import com.icbc.ctp.core.IComposite;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.IExecutable;
import com.icbc.ctp.core.exception.OperationExecuteException;
import com.icbc.ctp.core.impl.messagehandler.MsgHandleUtil;
import com.icbc.ctp.core.transaction.ITransactionManager;
import com.icbc.ctp.framework.resource.IContributionResource;
import com.icbc.ctp.framework.resource.ext.model.IVersionModel;
import com.icbc.ctp.framework.seda.channel.QueueChannel;
import com.icbc.ctp.framework.seda.channelmanager.MessageChannelManager;
import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.logging.ISysLogger;
import com.icbc.ctp.logging.MDCAdapter;
import com.icbc.ctp.logging.SysLoggerFactoryProvider;
import com.icbc.ctp.util.SrvLoaderUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Operation extends ExecutableComponent implements IComposite, IVersionModel {

	static private IMonitorLog monLog = LogFactory.getMonitorLog();

	private static final Log debugLog = LogFactory.getDebugLog();

	private static final Log ctpLog = LogFactory
			.getCtpLog(Operation.class);

	/**
	 * Marker values for opType; new instances default to NEW_OPERATION. Both fields are public and
	 * non-final.
	 */
	public static int NEW_OPERATION = 0;

	public static int OLD_OPERATION = 1;

	private Map<String, IExecutable> opstepMap = new ConcurrentHashMap<String, IExecutable>();

	private String firstOpStep = null;

	private boolean include = false;

	private boolean globalTransaction;

	private int opType = NEW_OPERATION;

	private String version;

	private String exceptionOp;

	public int getOpType() {
		return opType;
	}

	public void setOpType(int opType) {
		this.opType = opType;
	}

	@Override
	public void addComponent(String id, IComponent opstep) {
		// The first component added becomes the starting step. Its own getId is used here, which
		// need not equal the id key passed in.
		if (opstepMap.size() == 0) {
			setFirstOpStep(opstep.getId());
		}
		opstepMap.put(id, (IExecutable) opstep);
	}

	@Override
	public String doExecute(IContext context) throws TranFailException {
		ExecuteStatus executeStatus = new ExecuteStatus();
		// This name serves as the reply and error-reply channel header and as the bean name of the
		// temporary queue, so the container answers into this queue.
		String key = executeStatus.getUserReturnChannel();
		IContext opgContext = null;
		try {
			// 克隆context，参照原有ophandler逻辑。
			opgContext = combineContext(context);
		} catch (Exception e1) {
			throw new OperationExecuteException(EngineExceptionCode.CORE_00100, "Combine opgContext error. opg = ["
					+ this.getType() + "]", e1, new Object[] { this.getType(), e1 });
		}

		try {
			beforeExecute(context, opgContext, this);
			// 发消息给op容器
			Message message = MsgHandleUtil.mergeStatus(MsgHandleUtil.genPayLoad(opgContext), executeStatus)
					.setHeader("$icbc.kernel.service.code", this.getType()).setHeader("$icbc.reply.channel.id", key)
					.setHeader("$icbc.reply.error.channel.id", key).setHeader("$icbc.kernel.service.type", "OP").build();

			// Capacity one fits the single reply awaited per call.
			QueueChannel queue = new QueueChannel(1);
			queue.setBeanName(key);

			MessageChannelManager.INSTANCE.addChannel(queue);
			try {
			// Requires a container registered under the default id. Otherwise getOPContainer
			// returns null and this call throws a NullPointerException before anything is sent;
			// the finally block still removes the queue.
			MsgHandleUtil.sendMessage(OPExeContainManager.INSTANCE.getOPContainer().getInRequestSynChannel().getName(),
					message, "TransportServiceRouter");

			// 接收响应
			message = (Message) queue.receive();

			// 更新opgContext
			try {
				// The context is copied back before the reply's exception header is checked, so
				// the caller sees the opg context's changes even when the operation failed.
				updateContext(opgContext, context);
			} catch (Exception e1) {
				throw new OperationExecuteException(EngineExceptionCode.CORE_00101, "Update opgContext error. opg = ["
						+ this.getType() + "]", e1, new Object[] { this.getType(), e1 });
			}

			} finally {
				// 对于Queue类型，处理完接收后一定要删除！
				MessageChannelManager.INSTANCE.removeChannel(queue.getName());
			}
			// The reply queue is already unregistered by now. An exception carried in the reply is
			// rethrown as it is when it is a TranFailException, and otherwise wrapped with
			// CORE_00076.
			if (message.getHeaders().get("_exception_field") != null) {
				Exception e = (Exception) message.getHeaders().get("_exception_field");
				if (e instanceof TranFailException) {
					throw (TranFailException) e;
				} else {
					throw new OperationExecuteException(EngineExceptionCode.CORE_00076,
                            "exception occurred when executing operation [" + this.getType() + "]", e,
                            new Object[] { this.getType() });
				}
			}

		} finally {
			// 增加可识别事务深度不为0的日志
			// 如果该opg成功调用过TransactionBeginOpStep，必须调用TransactionEndOpStep来完成该事务（不论是提交还是回滚）
			// 在同一个opg中，创建的事务深度，在opg结束的时候，应该被编排人员关闭。

			SrvLoaderUtil<ITransactionManager> sl = new SrvLoaderUtil<ITransactionManager>();
			ITransactionManager getter = null;
			getter = (ITransactionManager) sl.load(ITransactionManager.class);

			// Each link is null-checked, so a missing manager or an unset depth skips the warning.
			// A non-zero depth is only logged; nothing is thrown or rolled back here, and
			// afterExecute still runs.
			if (getter != null && getter.getCurrentDeep() != null && getter.getCurrentDeep().get() != null
					&& ((Integer) getter.getCurrentDeep().get()).intValue() != 0) {
				String message = "The opg has invoked TransactionBeginOpStep,but didn't invoke TransactionEndOpStep. OPG："
						+ MDCAdapter.get("operationName") + ". TransactionManager.currentDeep：" + getter.getCurrentDeep().get();
				debugLog.error("->Operation", message);
				ctpLog.error("->Operation", message);
			}
			
			afterExecute(context, opgContext, this);
		}
		// "END" is returned whenever no exception escaped.
		return "END";
	}

	/**
	 * 回滚未提交事务<br>
	 * 
	 * @param e
	 */
	private void transactionRollback(Exception e) {
		ITransactionManager getter = null;
		SrvLoaderUtil<ITransactionManager> sl = new SrvLoaderUtil<ITransactionManager>();
		getter = (ITransactionManager) sl.load(ITransactionManager.class);
		// With no ITransactionManager available nothing is rolled back; otherwise the exception's
		// message is passed as the reason.
		if (getter != null) {
			getter.rollBackImmed(e.getMessage(), e);
		}
	}

	@Override
	public void close() throws CTEObjectNotFoundException, CTEInvalidRequestException {

	}

	public int execute(IContext context) throws TranFailException {
		// The string from doExecute is dropped, and 0 is always returned.
		doExecute(context);
		return 0;
	}

	private static ISysLogger sysLogger = SysLoggerFactoryProvider.getFactory().getOperationLogger();

	public String doInternalExecute(IContext context, String stepName) throws OperationExecuteException {

		IContext opContext = null;
		try {
			opContext = context;
			// 执行节点操作
			if (stepName == null) {
				// A null stepName uses the two-argument executeOperation; otherwise the step name
				// is passed on.
				executeOperation(opContext, this);
			} else {
				executeOperation(opContext, this, stepName);
			}
			// stateCode 0 is written only after executeOperation returned normally, and before
			// nextProcess picks the result.
			context.put("stateCode", 0);
			if (sysLogger != null && sysLogger.isSysEnabled())
				sysLogger.exit();
			return nextProcess(context);
		} catch (OperationExecuteException e) {
			// OperationExecuteException is rethrown unchanged, while any other exception is
			// wrapped with CORE_00076 below. Both paths first run exceptionExecute, the EVENT0004
			// monitor event and the rollback, in that order.
			exceptionExecute(context, opContext, e, this);
			if (monLog != null) {
				monLog.error("EVENT0004", null);
			}

			transactionRollback(e);

			throw e;
		} catch (Exception e) {
			exceptionExecute(context, opContext, e, this);
			if (monLog != null) {
				monLog.error("EVENT0004", null);
			}
			transactionRollback(e);
			throw new OperationExecuteException(EngineExceptionCode.CORE_00076,
					"exception occurred when executing operation [" + this.getType() + "]", e,
					new Object[] { this.getType() });
		}

	}

	public String doInternalExecute(IContext context) throws OperationExecuteException {
		return doInternalExecute(context, null);
	}

	public void setFirstOpStep(String firstOpStep) {
		this.firstOpStep = firstOpStep;
	}

	public String getFirstOpStep() {
		return firstOpStep;
	}

	public Map<String, IExecutable> getOpstepMap() {
		return opstepMap;
	}

	public void setOpstepMap(Map<String, IExecutable> opstepMap) {
		this.opstepMap = opstepMap;
	}

	@Override
	public boolean isInclude() {
		return include;
	}

	@Override
	public void setInclude(boolean include) {
		this.include = include;
	}

	@Override
	public String toString() {
		// Returns "null" while no definition is set.
		return String.valueOf(this.getDefinition());
	}

	public String getExceptionOp() {
		return exceptionOp;
	}

	public void setExceptionOp(String exceptionOp) {
		this.exceptionOp = exceptionOp;
	}

	public boolean isOldModel() {
		// An operation without a version counts as the old model.
		return version == null;
	}

	private IContributionResource resource;

	public IContributionResource getResource() {
		return resource;
	}

	public void setResource(IContributionResource resource) {
		this.resource = resource;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isGlobalTransaction() {
		return globalTransaction;
	}

	public void setGlobalTransaction(boolean globalTransaction) {
		this.globalTransaction = globalTransaction;
	}

	public static Log getDebuglog() {
		return debugLog;
	}

}
