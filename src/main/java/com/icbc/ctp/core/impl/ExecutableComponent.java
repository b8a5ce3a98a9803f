/*
 * Runs an operation as a chain of steps looked up by id, starting from the first step or a given
 * one, until a step yields "END" or the definition's end node. A SubOperation step goes through
 * executeSubOp, which runs it in a combined context and copies the results back. Any other step
 * returns its next id from doExecute. Around each step and sub-operation, listener events go out
 * through GenericEventBroadcaster when the matching chain is enabled. beforeExecute raises the
 * operation's running count, capped by maxParallel, and afterExecute lowers it. A failing step is
 * routed through its LogicError list, the exception operation or nextProcess.
 */
package com.icbc.ctp.core.impl;

import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.IMonitorLog;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.IExecutable;
import com.icbc.ctp.core.exception.OperationExecuteException;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.model.OperationDefinition;
import com.icbc.ctp.core.transaction.ITransactionManager;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.event.impl.GenericEventBroadcaster;
import com.icbc.ctp.event.impl.OpStepEvent;
import com.icbc.ctp.event.impl.OperationEvent;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.logging.ISysLogger;
import com.icbc.ctp.logging.SysLoggerFactoryProvider;
import com.icbc.ctp.util.SrvLoaderUtil;
import com.icbc.ctp.utility.StringUtil;

import java.util.Iterator;

/**
 * @Description:
 * 本对象是对执行对象的抽象类
 * 继承操作包含执行操作以及操作内的步骤执行
 */

public abstract class ExecutableComponent extends DefaultComponent {
	
	/**
	 * Used here only to record the "EVENT0004" monitor event when a sub-operation fails.
	 */
	private static IMonitorLog monLog = LogFactory.getMonitorLog();//用于记录监控日志
	
	 //最大并发操作数，默认为-1，不控制
	private int maxParallel = -1; 
	
	//运行中的操作数，默认为0
	private int parallel = 0;
	
	/**
	 * Gates the input dump in printOPInput, so no input values are read unless debug logging is
	 * on.
	 */
	private final static Log debugLog = LogFactory.getDebugLog();
	
	/**
	 * 系统跟踪监管
	 */
	private static ISysLogger sysLogger =SysLoggerFactoryProvider.getFactory().getOperationLogger();
	
	/**
	 * 
	 * <p>do nothing</p> 
	 */
	@Override
	public Object doExecute(IContext context) throws TranFailException {
		// The base implementation yields no next step id.
		return null;
	}

	/**
	 * 
	 * <p>执行子操作 
	 * 创建subOP，获取subOP的上下文，在subOPcontext中执行，把
	 * 执行结果foreach copy到context中
	 * </p>
	 * 
	 * @param subOP 子操作
	 * @param context 上下文
	 * @return 下个步骤ID
	 * @throws Exception 
	 */
	public String executeSubOp(SubOperation subOP, IContext context) 
	throws Exception {
		// Overwritten by combineContext before use, so this initial value only matters if creating
		// the operation fails.
		IContext opContext = context;
		Operation op = null;
		try{
			op = OpAssemblyFactory.getInstance().createOperation(subOP
					.getType());
		}catch(Exception e){
			// A failure to build the sub-operation is wrapped with CORE_00056 and this component's
			// type.
			OperationExecuteException exception= new OperationExecuteException(EngineExceptionCode.CORE_00056, 
					"can't create op["+subOP.getType()+"], operation is null.", 
					e, new Object[]{this.getType()});
			throw exception;
		}
		// The created operation's variables map is set on subOP ahead of combineContext.
		subOP.setVariablesMap(op.getVariablesMap());
		//组合context
		opContext = subOP.combineContext(context);
		// Increments op's running count before listeners are told. If it throws, the count is
		// given back here; afterExecute (and its decrement) runs only once it has returned.
		try {
			// The caller's context goes in as the channel context and the combined context as the
			// operation context.
			beforeExecute(context, opContext, op);
		} catch (Exception e) {
			op.parallelSub();
			throw e;
		}
		// 执行子操作
		int stateCode = 0;
		try {
			// The int state code is written to the caller's context under "stateCode" only after
			// the sub-operation's results have been copied back.
			stateCode = subOP.execute(opContext);
			// 把子操作的结果拷贝回context
			subOP.updateContext(opContext, context);
			context.put("stateCode", stateCode);
			// The system trace exit is recorded only on the success path.
			if (sysLogger != null && sysLogger.isSysEnabled()) {
				sysLogger.exit();
			}
			// nextProcess is evaluated on the caller's context, so its rules see the copied
			// results and "stateCode".
			return subOP.nextProcess(context);
		} catch (OperationExecuteException e) {
			// Only OperationExecuteException fires the exception listeners and the monitor event.
			// Other exceptions propagate without them, but the finally still runs.
			exceptionExecute(context, opContext, e, op);
			if (monLog != null) {
				monLog.error("EVENT0004", null);
			}
			throw e;
		}finally{
			// Runs on success and on failure, returning the count taken by beforeExecute. An
			// exception thrown here replaces the one in flight.
			afterExecute(context, opContext, op);
		}
	}
	
	/**
	 * 
	 * <p>执行操作<br>
	 * 默认以第一个步骤为起始点</p>
	 * 
	 * @param context 上下文
	 * @param op 操作
	 * @throws OperationExecuteException
	 */
	protected void executeOperation(IContext context,Operation op) 
		throws OperationExecuteException
	{
		// Without an explicit start, the operation's first step is the entry point.
		String currentStep = op.getFirstOpStep();
		executeOperation(context,op, currentStep);
	}
	
	/**
	 * 
	 * <p>执行操作</p>
	 * 
	 * @param context 上下文
	 * @param op 操作
	 * @param stepName 步骤名称
	 * @throws OperationExecuteException
	 */
	protected void executeOperation(IContext context,
			Operation op,String stepName) throws OperationExecuteException
	{
		try {
			// The same context is passed for both arguments, so the input dump reads this context
			// whichever branch isInclude selects.
			printOPInput(context, context);
			String currentStep = stepName;
			// The loop stops on the step id "END" or on the id of the definition's end node
			// ("end"); every step must yield a non-null id.
			String endNode = op.getDefinition() instanceof OperationDefinition ? ((OperationDefinition) op
					.getDefinition()).getEnd() : null;
			while (!currentStep.equals("END") && !currentStep.equals(endNode)) {
				// 依次执行步骤
				if (!op.getOpstepMap().containsKey(currentStep)) {
					StringBuffer sb = new StringBuffer();
					sb.append("exception occurred when executing operation [")
							.append(this.getType()).append("],opstep:")
							.append(currentStep).append(
									"does not defind in operation.");
					// An id missing from the step map stops the whole operation with
					// core4ctp-0024.
					throw new OperationExecuteException("core4ctp-0024", sb
							.toString(),new Object[]{this.getType(),currentStep});
				}
				IExecutable opstep = (IExecutable)(op.getOpstepMap().get(currentStep));
				// Fired outside the try, so if this listener throws, the after-step listener is
				// not fired for this step.
				beforeOpstepExecute(context, opstep,op);
				try {
					if (opstep instanceof SubOperation) {
						SubOperation sub = (SubOperation) opstep;
						// Sub-operations take the path with context combination, operation
						// listeners and the running-count limit.
						currentStep = executeSubOp(sub, context);
					} else {
						// The non-null result of doExecute, cast to String, becomes the next step
						// id.
						currentStep = (String)opstep.doExecute(context);
					}
				} catch (Exception e) {
					// The failure is stored under "CTEException" before routing, so an error step
					// or the exception operation can read it from the context.
					context.put("CTEException", e);
					// 捕获异常
					StringBuffer sb = new StringBuffer();
					sb.append("exception occurred when executing opstep [")
							.append(opstep.getId()).append(
									"] of operation [").append(
									this.getType()).append("]");
					Exception handlerException=null;
					// As in DefaultComponent.errorProcess, the first LogicError whose isSatisfied
					// matches picks the next step; if none matches, the last entry without an error
					// code, else the first entry. The continue still runs afterOpstepExecute in the
					// finally.
					if (opstep.getErrorList().size() > 0) {
						// 存在错误描述
						String next = null;
						// Example: with errors [A(code X, next s1), B(no code, next s2)], an
						// exception that A accepts gives s1. One that neither accepts gives s2. If
						// B also had a code, A's s1 is used as the first entry.
						LogicError defaultError = null;
						for (Iterator errorIterator = opstep.getErrorList()
								.iterator(); errorIterator.hasNext();) {
							LogicError error = (LogicError) errorIterator
									.next();
							if (error.isSatisfied(e)) {
								next = error.getNext();
								break;
							}
							if (StringUtil.isEmpty(error.getErrorCode())) {
								defaultError = error;
							}
						}
						if (next == null && defaultError != null) {
							next = defaultError.getNext();
						}
						if (next == null) {
							next = ((LogicError) opstep.getErrorList().get(0))
									.getNext();
						}
						currentStep = next;
						// Error routing skips exeExceptionOP and nextProcess entirely.
						continue;
					}else if((handlerException=exeExceptionOP(context,op,e))!=null)
						throw new OperationExecuteException("core4ctp-0023", sb
								.toString(), handlerException, new Object[]{this
										.getType(), opstep.getId()});
					
					// Reached only when the step has no error list and exeExceptionOP returned
					// null, meaning the exception operation ran; the step's normal routing then
					// picks the next id.
					try{
						currentStep=opstep.nextProcess(context);
					}catch(TranFailException fe){
						throw new OperationExecuteException("core4ctp-0023", sb
								.toString(), fe, new Object[]{this
										.getType(), opstep.getId()});
					}
					
					
				} finally {
					afterOpstepExecute(context, opstep,op);
				}
			}
		} catch (Throwable e) {
			// Rethrows unchanged. Java's precise rethrow lets Throwable be rethrown here, because
			// the try body only throws OperationExecuteException or unchecked exceptions.
			throw e;
		}
	}
	
	/**
	 *  
	 * <p> 执行异常处理操作<p>
	 * 
	 * @param context
	 * @param parentOP
	 * @param t
	 * @return 异常
	 */
	public static Exception exeExceptionOP(IContext context,Operation parentOP,Exception t){
		// Returns the original exception when no exception operation is configured, the exception
		// operation's own failure if it fails, and null once it has run. Callers read null as
		// handled.
		String exceptionOP=parentOP.getExceptionOp();
		if(exceptionOP!=null){
			Operation exOP=null;
			try{
				exOP=OpAssemblyFactory.getInstance().createOperation(exceptionOP);
				// The exception operation runs on the same context, which already holds
				// "CTEException".
				exOP.execute(context);
			}catch(Exception exce){
					return exce;
			}
		}else
			return t;
		return null;
	}
	
	/**
	 * 
	 * <p>在步骤执行前执行前置处理</p> 
	 * 
	 * @param context 当前context
	 * @param opstep 当前执行的步骤
	 */
	private void beforeOpstepExecute(IContext context,IExecutable opstep,Operation operation)
	throws OperationExecuteException
	{
		// The event is built only when the broadcaster reports listeners for
		// "opStepListenerChain".
		if(GenericEventBroadcaster.getInstance().isBroadCastForEvent("opStepListenerChain")){
			OpStepEvent event=new OpStepEvent("opStepExecuteBeforeType",opstep,operation,context);
			try{
				GenericEventBroadcaster.getInstance().broadcastEvent(event);	
			}catch(EventHandledException e){
				// A listener failure aborts the step with event4ctp-0001, tagged with this
				// component's id.
				throw new OperationExecuteException("event4ctp-0001", 
						"exception occurred when " +
								"opstep executing before listener",e,
						new Object[]{"opListenerChain","opExecuteBeforeType",this.getId()});
			}
		}
	}
	
	
	/**
	 * <p>在步骤执行之后执行后置处理</p> 
	 * 
	 * @param context 当前context
	 * @param opstep 当前执行的步骤
	 * @param operation 当前所属操作
	 * @throws OperationExecuteException
	 */
	private void afterOpstepExecute(IContext context,IExecutable opstep,Operation operation)
	throws OperationExecuteException
	{
		// Called from the step's finally block, so an exception here replaces any exception the
		// step threw.
		if(GenericEventBroadcaster.getInstance().isBroadCastForEvent("opStepListenerChain")){
			OpStepEvent event=new OpStepEvent("opStepExecuteAfterType",opstep,operation,context);
			try{
				GenericEventBroadcaster.getInstance().broadcastEvent(event);	
			}catch(EventHandledException e){
				throw new OperationExecuteException("event4ctp-0001", 
						"exception occurred when " +
								"opstep executing after listener",e,
						new Object[]{"opListenerChain","opExecuteAfterType",this.getId()});
			}
		}
	}
	
	
	/**
	 * 操作执行后到监听事件
	 * 
	 */
	public static void afterExecute(IContext context,IContext opContext,Operation op)throws
	OperationExecuteException{
		//减少运行中的操作数
		if(op!=null){	
			// Decrements before notifying listeners, so the count is returned even if an after
			// listener throws; a null op is skipped.
			op.parallelSub();
		}
		if(GenericEventBroadcaster.getInstance().isBroadCastForEvent("opListenerChain")){
			OperationEvent event=new OperationEvent("opExecuteAfterType",op,context,opContext);
			try{
				GenericEventBroadcaster.getInstance().broadcastEvent(event);	
			}catch(EventHandledException e){
				throw new OperationExecuteException("event4ctp-0001", 
						"exception occurred when " +
								"executing after listener",e,
						new Object[]{"opListenerChain","opExecuteAfterType",
						op.getId()});
			}
		}		
	}
	
	/**
	 * 减并发
	 */
	public void parallelSub(){
		// A maxParallel of zero or less means no limit and no counting. parallelAdd and
		// parallelSub must see the same maxParallel, or the count drifts.
		if(maxParallel <= 0){
			
		}else{
			synchronized(this){
				parallel--;
			}
		}
	}
	
	/**
	 * 增并发
	 * @throws OperationExecuteException 
	 */
	public void parallelAdd() throws OperationExecuteException{
		if(maxParallel <= 0){
		   
		}else{
			synchronized(this){
			    // Example: maxParallel 2 with two running; a third call makes parallel 3 > 2 and
			    // throws. The count stays at 3 until parallelSub undoes it, as executeSubOp does.
			    parallel ++ ;
		   if(parallel > maxParallel){
			   throw new OperationExecuteException(EngineExceptionCode.CORE_00086, 
						"running operations over max limit: "+maxParallel, 
						new Object[]{getType(), 
						parallel,
						maxParallel});
		   }
			}
		}
	}
	
	/**
	 * 操作异常后的监听校验
	 * 
	 * @param context
	 * @param opContext
	 * @param e1
	 * @param op
	 */
	public static void exceptionExecute(IContext context,IContext opContext,Exception e1,Operation op){
		// Listener failures are swallowed here, so the original operation exception is the one
		// that propagates.
		if(GenericEventBroadcaster.getInstance().isBroadCastForEvent("opListenerChain")){
			OperationEvent event=new OperationEvent("opExecuteExceptionType",op,context,opContext,e1);
			try {
				GenericEventBroadcaster.getInstance().broadcastEvent(event);
			} catch (EventHandledException e) {
				
			}
		}
	}
	
	/**
	 * 操作事件监听,前置(前置包括最大并发控制以及监听事件逻辑)
	 * 
	 * @param channelContext
	 * @param opContext
	 * @param op
	 * @throws OperationExecuteException 
	 */
	public static void beforeExecute(IContext channelContext,IContext opContext,Operation op)
	throws OperationExecuteException{
		//最大并发操作个数检查,该方法内会对并发操作个数进行校验
			op.parallelAdd();
		// parallelAdd has already run; if it threw, no before listeners were told.
		if(GenericEventBroadcaster.getInstance().isBroadCastForEvent("opListenerChain")){
			OperationEvent event=new OperationEvent("opExecuteBeforeType",op,channelContext,opContext);
			try{
				GenericEventBroadcaster.getInstance().broadcastEvent(event);	
			}catch(EventHandledException e){
				throw new OperationExecuteException("event4ctp-0001", 
						"exception occurred when " +
								"executing before listener",e,
						new Object[]{"opListenerChain","opExecuteBeforeType",
						op.getId()});
			}
		}
	}
	
	

	/**
	 * 打印OP的输入参数于debug log中
	 * 
	 * @param context 执行当前操作的context
	 * @param defaultContext OP对应默认业务层的context
	 */
	protected void printOPInput(IContext context, IContext defaultContext) {
		// isInclude decides whether inputs are read from the executing context or the default
		// business-layer context.
		if (debugLog.isDebugEnabled()) {
			if (!isInclude()) {
				printDebugInput(context);
			} else {
				printDebugInput(defaultContext);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void printDebugInput(IContext opContext) {
		if (debugLog.isDebugEnabled()) {
			StringBuilder buf = new StringBuilder(this.getType() + " input：\n");
			for (InputParameter input : this.getInputMap().values()) {
				Object value = null;
				String name = input.getName();
				try {
					value = opContext.getValueAt(input.getName());
				} catch (Exception e) {
					// A failed lookup puts a text marker into the dump instead of aborting
					// execution.
					value = "ognl" + input.getName() + "get error";
				}
				buf.append(this.getType()).append(" OP Input[").append(name)
						.append(" = ").append(value).append("]\n");
			}
			debugLog.debug("->debug", buf.toString());
		}
	}
	
	/**
	 * Loads the ITransactionManager through SrvLoaderUtil and fails with CORE_00087 when no
	 * implementation is found.
	 */
	private ITransactionManager getTransactionManager() {
		ITransactionManager getter = null;
		SrvLoaderUtil<ITransactionManager> sl = new SrvLoaderUtil();
		getter = (ITransactionManager) sl
				.load(ITransactionManager.class);
		if (getter == null) {
			throw new CTPRuntimeException(EngineExceptionCode.CORE_00087, 
					"Implementation of ITransactionManager not found!");
		}
		return getter;
	}

	public int getMaxParallel() {
		return maxParallel;
	}

	public void setMaxParallel(int maxParallel) {
		this.maxParallel = maxParallel;
	}

	/**
	 * Read without the lock used by parallelAdd and parallelSub.
	 */
	public int getParallel() {
		return parallel;
	}

	/**
	 * Overwrites the running count directly, outside the synchronized blocks.
	 */
	public void setParallel(int parallel) {
		this.parallel = parallel;
	}

}
