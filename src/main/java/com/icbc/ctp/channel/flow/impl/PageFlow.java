/*
 * Runs a page flow: a chain of operations that ends at a page (viewer) definition, with each
 * operation step dispatched as a message to a flow executor container. doExecute is the
 * caller-facing entry: it sends one request and waits on a per-request reply queue. It then turns
 * the returned viewer id into an IViewer whose fields are filled from the context. On the
 * container side, execute and executeComponent walk the components step by step in Sync, OneWay or
 * Callback mode until a viewer name is reached. Listener-chain events are fired before, after, on
 * normal completion, on exception and before each unit.
 */
package com.icbc.ctp.channel.flow.impl;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.channel.IViewer;
import com.icbc.ctp.channel.annotations.ViewerParam;
import com.icbc.ctp.channel.flow.exceptions.CreateFlowException;
import com.icbc.ctp.channel.flow.exceptions.FlowExecuteException;
import com.icbc.ctp.channel.flow.model.ParamDefinition;
import com.icbc.ctp.channel.flow.model.ViewDefinition;
import com.icbc.ctp.core.IComponent;
import com.icbc.ctp.core.IComposite;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;
import com.icbc.ctp.core.exception.OperationExecuteException;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.core.impl.ExecutableComponent;
import com.icbc.ctp.core.impl.ExecuteStatus;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.core.impl.ParameterType;
import com.icbc.ctp.core.impl.State;
import com.icbc.ctp.core.impl.SubOperation;
import com.icbc.ctp.core.impl.Variable;
import com.icbc.ctp.core.impl.messagehandler.MsgHandleUtil;
import com.icbc.ctp.core.impl.messagehandler.SEDAContextCache;
import com.icbc.ctp.core.model.IDefinition;
import com.icbc.ctp.event.exception.EventHandledException;
import com.icbc.ctp.event.impl.FlowEvent;
import com.icbc.ctp.event.impl.GenericEventBroadcaster;
import com.icbc.ctp.framework.resource.IContributionResource;
import com.icbc.ctp.framework.resource.ext.model.IVersionModel;
import com.icbc.ctp.framework.seda.channel.QueueChannel;
import com.icbc.ctp.framework.seda.channelmanager.MessageChannelManager;
import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.framework.seda.message.MessageBuilder;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.util.commons.beanutils.PropertyUtils;
import com.icbc.ctp.utility.ClassUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A composite whose steps live in componentMap and whose end pages live in viewerMap; both are
 * keyed by the names that states and flowActionName refer to.
 */
public class PageFlow implements IComposite, IVersionModel {
	private String id = null;
	private IContributionResource resource;

	/**
	 * Every value is cast to SubOperation when used, so any other IComponent here fails with
	 * ClassCastException.
	 */
	private Map<String, IComponent> componentMap = null;
	/**
	 * Viewer ids are both transition targets and keys for the reply header and the context entry
	 * "_last_viewer_id".
	 */
	private Map<String, ViewDefinition> viewerMap = null;
	private Map<String, Variable> variablesMap = null;

	private IDefinition definition = null;

	/**
	 * A null version marks the definition as an old model, see isOldModel.
	 */
	private String version;

	/**
	 * ConcurrentHashMap rejects null keys and values, so the add methods throw
	 * NullPointerException for a null id or entry.
	 */
	public PageFlow() {
		this.componentMap = new ConcurrentHashMap<String, IComponent>();
		this.viewerMap = new ConcurrentHashMap<String, ViewDefinition>();
		this.variablesMap = new ConcurrentHashMap<String, Variable>();
	}

	@Override
	public void addComponent(String id, IComponent component) {
		this.componentMap.put(id, component);
	}

	public void addViewer(String id, ViewDefinition viewer) {
		this.viewerMap.put(id, viewer);
	}

	public void addVariable(String name, Variable var) {
		this.variablesMap.put(name, var);
	}

	/**
	 * Fires the before event, then sends the flow request and waits for its reply. On success it
	 * fires the normal-completion event and builds the viewer. The after event fires in the
	 * finally block on every path, including thrown exceptions.
	 */
	@Override
	public IViewer doExecute(IContext context) throws TranFailException {
		String flowActionName = null;
		IViewer viewer = null;
		ExecuteStatus executeStatus = new ExecuteStatus();
		try {
			beforeFlowExecute(context);
			flowActionName = (String) context.getValueAt("flowActionName");
			executeStatus.setNextOpName(flowActionName);

			// Unlike execute, there is no fallback to ExecuteStatus here; a missing flowActionName
			// is an error at once.
			if (flowActionName == null) {
				throw new FlowExecuteException(EngineExceptionCode.CHANNEL_00019,
						"not defined flowActionName in the pageflow", new Object[] { getId() });
			} else {
				// The same channel name serves as reply and error channel, so a single queue
				// collects either outcome.
				String key = executeStatus.getUserReturnChannel();
				// 发送消息到pageflow
				Message message = MsgHandleUtil.mergeStatus(MsgHandleUtil.genPayLoad(context), executeStatus)
						.setHeader("$icbc.kernel.service.code", getId())
						.setHeader("$icbc.inbound.function.code", flowActionName)
						.setHeader("$icbc.reply.channel.id", key).setHeader("$icbc.reply.error.channel.id", key)
						.build();

				// Capacity one: exactly one reply is expected for this request.
				QueueChannel queue = new QueueChannel(1);
				// Stored so a Sync step that fails deep in executeComponent can route its error
				// reply back to this waiting queue.
				context.put("$icbc..flowc.reply.channel.id", key);
				queue.setBeanName(key);
				MessageChannelManager.INSTANCE.addChannel(queue);
				try {
					MsgHandleUtil.sendMessage(FlowExeContainManager.INSTANCE.getFlowContainer().getInRequestSynChannel().getName(),
							message, "TransportServiceRouter");
					message = queue.receive();
				} finally {
					// The channel is unregistered even if sending fails, so per-request queues do
					// not pile up in the manager.
					MessageChannelManager.INSTANCE.removeChannel(queue.getName());
				}

				// On failure the view type is set first so callers can pick an error page;
				// TranFailException passes through as is, and anything else is wrapped with
				// CHANNEL_00020.
				if (message.getHeaders().get("_exception_field") != null) {
					setViewType(context, flowActionName);
					Exception e = (Exception) message.getHeaders().get("_exception_field");
					exceptionThrow(context, e);
					if (e instanceof TranFailException) {
						throw (TranFailException) e;
					} else {
						throw new FlowExecuteException(EngineExceptionCode.CHANNEL_00020,
								"Execute page flow " + getId() + " flowActionName:" + flowActionName + " error", e,
								new Object[] { getId(), flowActionName });
					}
				}
				afterFlowNormalExecute(context);
				// The page reached by the container side comes back only as a header value, and is
				// resolved against this flow's own viewerMap.
				ViewDefinition viewDef = viewerMap.get(message.getHeaders().get("_last_viewer_id"));
				viewer = injectViewerParam(viewDef, context);
			}
		} finally {
			afterFlowExecute(context);
		}
		return viewer;
	}

	/**
	 * Broadcasts the exception event only when a flowListenerChain is registered; a failing
	 * handler is rewrapped with the flow id so the caller sees which flow's interceptor broke.
	 */
	private void exceptionThrow(IContext context, Exception exception) throws EventHandledException {
		if (GenericEventBroadcaster.getInstance().isBroadCastForEvent("flowListenerChain")) {
			FlowEvent event = new FlowEvent("flowExecuteExceptionType", this, context);
			event.setException(exception);
			try {
				GenericEventBroadcaster.getInstance().broadcastEvent(event);
			} catch (EventHandledException e) {
				throw new EventHandledException("event4ctp-0001", "Pageflow execute exception interceptor has error", e,
						new Object[] { "flowListenerChain", "flowExecuteExceptionType", getId() });
			}
		}

	}

	/**
	 * Container-side entry: the context must carry an ExecuteStatus under "_EXECUTE_STATUS", which
	 * supplies the step name when the context has no flowActionName.
	 */
	public ViewDefinition execute(IContext context) throws FlowExecuteException {
		String flowActionName = null;
		ExecuteStatus executeStatus = (ExecuteStatus) context.get("_EXECUTE_STATUS");
		try {
			// An evaluation failure is ignored on purpose so the ExecuteStatus fallback below can
			// apply.
			flowActionName = (String) context.getValueAt("flowActionName");
		} catch (ContextEvaluateException e1) {

		}

		if (flowActionName == null) {
			flowActionName = executeStatus.getNextOpName();
		}
		if (flowActionName == null) {
			throw new FlowExecuteException(EngineExceptionCode.CHANNEL_00019,
					"not defined flowActionName in the page flow", new Object[] { getId() });
		} else {
			executeStatus.setNextOpName(flowActionName);

			try {
				// A null result means control was handed off, as in a Callback step or a failed
				// Sync reply, and no page is ready yet.
				ViewDefinition viewer = this.executeComponent(executeStatus, context);
				return viewer;
			} catch (Exception e) {
				setViewType(context, flowActionName);
				throw new FlowExecuteException(EngineExceptionCode.CHANNEL_00020,
						"Execute page flow " + getId() + " flowActionName:" + flowActionName + " error", e,
						new Object[] { getId(), flowActionName });
			}

		}
	}

	/**
	 * Follows each component's first state until a name that is not a component, and records that
	 * viewer's type in "dse_viewType". Example: "query" whose first state goes to page
	 * "showResult" yields showResult's type. A component with no states leads to "END".
	 */
	private void setViewType(IContext context, String flowActionName) {
		SubOperation op = null;
		IComponent component = null;
		String next = flowActionName;
		// Visited names; a loop such as A to B to A stops at the repeated name "A", which usually
		// has no viewer, giving a null view type.
		List<String> runMap = new ArrayList<String>();
		while ((component = componentMap.get(next)) != null) {
			// 防止死循环
			if (runMap.contains(next))
				break;
			else
				runMap.add(next);

			op = (SubOperation) component;
			if (op.getStateList() != null && op.getStateList().size() > 0)
				next = ((State) op.getStateList().get(0)).getNext();
			else
				next = "END";
		}
		ViewDefinition exceptionView = viewerMap.get(next);
		context.put("dse_viewType", null == exceptionView ? null : exceptionView.getType());
	}

	/**
	 * Runs one step and recurses until a viewer is reached. For example, op A leading to op B
	 * leading to view V takes three calls, and the third returns V. Each chained step adds a stack
	 * frame.
	 */
	public ViewDefinition executeComponent(ExecuteStatus executeStatus, IContext context) throws Exception {
		IComponent component = componentMap.get(executeStatus.getNextOpName());
		beforeUnitExecute(context, executeStatus.getNextOpName());

		// The container id is written back into the context before recursing, so all steps of one
		// run use the same container.
		CTPFlowExecutorContainer container = FlowExeContainManager.INSTANCE
				.getFlowContainer((String) context.get("_CONTAINER_TMP_HOUSE"));

		IContext opContext = null;
		String result;
        if (component != null) {
            SubOperation op = (SubOperation) component;
            Message<IContext> message = null;
            executeStatus.setCurrOpType(op.getType());
            opContext = null;
            Operation orialOp = null;

            try {
                // A fresh operation instance is created per step from the component's type;
                // creation failure is reported as CORE_00056.
                orialOp = OpAssemblyFactory.getInstance().createOperation(op.getType());
            } catch (Exception e1) {
                OperationExecuteException exception = new OperationExecuteException(EngineExceptionCode.CORE_00056,
                        "can't create op[" + op.getType() + "], operation is null.", e1, new Object[]{op.getType()});
                throw exception;
            }

            // The step takes its variable definitions from the created operation before the parent
            // context is merged into its own.
            op.setVariablesMap(orialOp.getVariablesMap());

            // 将父context合并到子context中
            opContext = op.combineContext(context);
            result = null;
            MessageBuilder messageBuilder = null;
            IContext payloadContext = null;
            try {
                // If anything in preparation fails, afterExecute still runs before rethrowing,
                // keeping before/after calls paired.
                ExecutableComponent.beforeExecute(context, opContext, orialOp);
                // 消息处理器将ID和context的映射关系加入缓存
                SEDAContextCache.saveContext(opContext.getUuid(), context);
                payloadContext = opContext;

                // oneway模式：使用不同的上下文
                if ("OneWay".equalsIgnoreCase(op.getInvokeType())) {
                    payloadContext = copyContext(context, opContext);
                    SEDAContextCache.saveContext(payloadContext.getUuid(), context);
                }
                messageBuilder = MsgHandleUtil.mergeStatus(MsgHandleUtil.genPayLoad(payloadContext), executeStatus);
            } catch (Exception e) {
                ExecutableComponent.afterExecute(context, opContext, orialOp);
                throw e;
            }

            // Callback sends to the container's async reply channel and returns null; continuing
            // the flow is left to whoever handles that reply. afterExecute runs here only if
            // sending fails.
            if ("Callback".equalsIgnoreCase(op.getInvokeType())) {

                try {
                    executeStatus.setFlowOPExeType("Callback");
                    message = messageBuilder
                            .setHeader("$icbc.reply.channel.id", container.getOutReplyASynChannel().getName())
                            .setHeader("_HEADER_FLOW_OP_EXE_TYPE", executeStatus.getFlowOPExeType()).build();

                    container.getOutRequestChannel().send(message);

                } catch (Exception e) {
                    ExecutableComponent.afterExecute(context, opContext, orialOp);
                    throw e;
                }

                return null;
            } else if ("OneWay".equalsIgnoreCase(op.getInvokeType())) {
                try {
                    executeStatus.setFlowOPExeType("OneWay");
                    message = messageBuilder
                            .setHeader("$icbc.reply.channel.id", container.getOutReplyASynChannel().getName())
                            .setHeader("_HEADER_FLOW_OP_EXE_TYPE", executeStatus.getFlowOPExeType()).build();

                    container.getOutRequestChannel().send(message);

                    // With no reply to wait for, the next step is chosen from the step's own
                    // context rather than the parent.
                    executeStatus.setNextOpName(op.nextProcess(opContext));

                    String opContextKey = opContext.getUuid();
                    SEDAContextCache.getParentContext(opContextKey);

                } catch (Exception e) {
                    ExecutableComponent.afterExecute(context, opContext, orialOp);
                    throw e;
                }
            } else { // sync 模式
                Message<?> mReply = null;
                QueueChannel queue = null;
                try {
                    executeStatus.setFlowOPExeType("Sync");
                    // Each Sync step gets its own temporary reply queue, named from the execute
                    // status.
                    queue = createTempChannel(executeStatus);

                    message = messageBuilder.setHeader("$icbc.reply.channel.id", queue.getName())
                            .setHeader("_HEADER_FLOW_OP_EXE_TYPE", executeStatus.getFlowOPExeType()).build();

                    container.getOutRequestChannel().send(message);
                    mReply = queue.receive();
                    /*
                     * 同步调用时，数据交换一次，上下文一次
                     */
                    op.updateContext(opContext, context);
                    String opContextKey = opContext.getUuid();
                    SEDAContextCache.getParentContext(opContextKey);

                    result = op.nextProcess(context);
                    executeStatus.setNextOpName(result);
                } catch (Exception e) {
                    throw e;
                } finally {
                    // The finally block unregisters the temporary queue and runs afterExecute
                    // whether the step succeeded or failed.
                    if (queue != null) {
                        MessageChannelManager.INSTANCE.removeChannel(queue.getName());
                    }
                    ExecutableComponent.afterExecute(context, opContext, orialOp);
                }
                // A Sync failure is not thrown: the reply is forwarded to the channel doExecute
                // stored, and the run stops with null.
                if (mReply.getHeaders().get("_exception_field") != null) {
                    context.put("$icbc.reply.channel.id", context.get("$icbc..flowc.reply.channel.id"));
                    MsgHandleUtil.reply(opContext, context, executeStatus, mReply, container);
                    return null;
                }
            }
            context.put("_CONTAINER_TMP_HOUSE", container.getId());
            return this.executeComponent(executeStatus, context);
        } else {
            // A page may only jump to names listed in its state map. Example: last page "list"
            // allows only "detail", so a request for "edit" fails with CHANNEL_00034.
            String lastViewerId = (String) context.get("_last_viewer_id");
            ViewDefinition nextView = null;
            if (lastViewerId != null) {
                ViewDefinition last = viewerMap.get(lastViewerId);
                if (!last.getStateMap().containsKey(executeStatus.getNextOpName())) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("Can not jump from ").append(lastViewerId).append("  to").append(executeStatus.getNextOpName())
                            .append(",because page ").append(lastViewerId).append(" is not defind a ")
                            .append(executeStatus.getNextOpName()).append("'s jump");
                    throw new FlowExecuteException(EngineExceptionCode.CHANNEL_00034, sb.toString(),
                            new Object[] { lastViewerId, executeStatus.getNextOpName() });
                }
            }
            nextView = viewerMap.get(executeStatus.getNextOpName());
            if (nextView != null) {
                // Remembered so the next request from this page is checked against its allowed
                // jumps.
                context.put("_last_viewer_id", executeStatus.getNextOpName());
                return nextView;
            } else {
                throw new FlowExecuteException(EngineExceptionCode.CHANNEL_00035,
                        "not found " + executeStatus.getNextOpName(), new Object[] { executeStatus.getNextOpName() });
            }
        }
    }

	/**
	 * Builds new contexts with " oneway" appended to their names and fills them with shallow
	 * copies of the given data. Only the child copy is returned, with a uuid different from the
	 * original step context.
	 */
	private IContext copyContext(IContext context, IContext childContext) {
		Context newContext = ContextUtil.create();
		Context newChildContext = ContextUtil.create();
		newContext.setName(newContext.getName() + " oneway");
		newChildContext.setName(newChildContext.getName() + " oneway");
		newContext.getData().putAll(context.getData());
		newChildContext.getData().putAll(childContext.getData());
		return newChildContext;
	}

	/**
	 * Registers an unbounded queue under the status's temp channel name; the caller must remove
	 * it, as the Sync branch does in its finally block.
	 */
	private QueueChannel createTempChannel(ExecuteStatus executeStatus) throws ContextEvaluateException {
		// 产生临时的子流程队列信息
		QueueChannel queue = new QueueChannel();
		queue.setBeanName(executeStatus.getTempFLOWReruenChannel());
		MessageChannelManager.INSTANCE.addChannel(queue);
		return queue;
	}

	private IViewer injectViewerParam(ViewDefinition viewDef, IContext context) throws TranFailException {
		String type = viewDef.getType();
		IViewer viewer = null;
		try {
			viewer = (IViewer) ClassUtil.newInstance(type, null);
			viewer.setId(viewDef.getId());
			for (ParamDefinition paramDef : viewDef.getParamList()) {
				String paramName = paramDef.getName();
				String valueStr = paramDef.getValue();
				// getDeclaredField sees only fields declared on the viewer class itself, so a
				// parameter on a superclass fails and is wrapped as CHANNEL_00018.
				Field paramField = viewer.getClass().getDeclaredField(paramName);
				ParameterType paramType = ParameterType.STRING;
				boolean isVariable = true;
				ViewerParam paramAnnotation = paramField.getAnnotation(ViewerParam.class);
				if (paramAnnotation != null) {
					String typeStr = paramAnnotation.type();
					paramType = ParameterType.whichType(typeStr);
					isVariable = paramAnnotation.isVariable();
				}
				Object value = null;
				// When isVariable is false, or there is no value text, the text itself is used, so
				// a null stays null and is set as such.
				if (isVariable && valueStr != null) {
					value = context.getValueAt(valueStr);
				} else {
					value = valueStr;
				}
				if (value != null)
					value = paramType.convertValue(value);
				PropertyUtils.setProperty(viewer, paramName, value);
			}
			return viewer;
		} catch (TranFailException e) {
			throw e;
		} catch (Exception e) {
			throw new CreateFlowException(EngineExceptionCode.CHANNEL_00018, "create viewer instance error", e,
					new Object[] { e.getMessage() });
		}

	}

	/**
	 * Runs from doExecute's finally block, so listeners see this event after both success and
	 * failure.
	 */
	private void afterFlowExecute(IContext context) throws EventHandledException {
		if (GenericEventBroadcaster.getInstance().isBroadCastForEvent("flowListenerChain")) {
			FlowEvent event = new FlowEvent("flowExecuteAfterType", this, context);
			try {
				GenericEventBroadcaster.getInstance().broadcastEvent(event);
			} catch (EventHandledException e) {
				throw new EventHandledException(EngineExceptionCode.CHANNEL_00049,
						"Pageflow after interceptor has error", e,
						new Object[] { "flowListenerChain", "flowExecuteAfterType", getId() });
			}
		}
	}

	/**
	 * Fired only after a reply without an exception, before the viewer is built.
	 */
	private void afterFlowNormalExecute(IContext context) throws EventHandledException {
		if (GenericEventBroadcaster.getInstance().isBroadCastForEvent("flowListenerChain")) {
			FlowEvent event = new FlowEvent("flowExecuteNormalType", this, context);
			try {
				GenericEventBroadcaster.getInstance().broadcastEvent(event);
			} catch (EventHandledException e) {
				throw new EventHandledException(EngineExceptionCode.CHANNEL_00051,
						"Pageflow normal after interceptor has error", e,
						new Object[] { "flowListenerChain", "flowExecuteAfterType", getId() });
			}
		}
	}

	private void beforeFlowExecute(IContext context) throws EventHandledException {
		if (GenericEventBroadcaster.getInstance().isBroadCastForEvent("flowListenerChain")) {
			FlowEvent event = new FlowEvent("flowExecuteBeforeType", this, context);
			try {
				GenericEventBroadcaster.getInstance().broadcastEvent(event);
			} catch (EventHandledException e) {
				throw new EventHandledException(EngineExceptionCode.CHANNEL_00050,
						"Pageflow before interceptor has error", e,
						new Object[] { "flowListenerChain", "flowExecuteBeforeType", getId() });

			}
		}
	}

	/**
	 * Carries the step name, so listeners can tell which unit is about to run; it is fired for
	 * viewer names too.
	 */
	private void beforeUnitExecute(IContext context, String component) throws EventHandledException {
		if (GenericEventBroadcaster.getInstance().isBroadCastForEvent("flowListenerChain")) {
			FlowEvent event = new FlowEvent("flowUnitExecuteBeforeType", this, context, component);
			try {
				GenericEventBroadcaster.getInstance().broadcastEvent(event);
			} catch (EventHandledException e) {
				throw new EventHandledException(EngineExceptionCode.CHANNEL_00052, "Pic unit execute interceptor has error", e,
						new Object[] { "flowListenerChain", "flowUnitExecuteBeforeType", getId() });
			}
		}
	}

	@Override
	public IDefinition getDefinition() {
		return definition;
	}

	public void setDefinition(IDefinition definition) {
		this.definition = definition;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Map<String, IComponent> getComponentMap() {
		return componentMap;
	}

	/**
	 * The given map is stored itself rather than copied, so later changes by the caller show up
	 * here, and it need not be concurrent.
	 */
	public void setComponentMap(Map<String, IComponent> componentMap) {
		this.componentMap = componentMap;
	}

	public Map<String, Variable> getVariablesMap() {
		return variablesMap;
	}

	public void setVariablesMap(Map<String, Variable> variablesMap) {
		this.variablesMap = variablesMap;
	}

	public Map<String, ViewDefinition> getViewerMap() {
		return viewerMap;
	}

	public void setViewerMap(Map<String, ViewDefinition> viewerMap) {
		this.viewerMap = viewerMap;
	}

	@Override
	public String toString() {
		// Returns "null" while no definition is set.
		return String.valueOf(definition);
	}

	@Override
	public void close() {

	}

	public IContributionResource getResource() {
		return resource;
	}

	public void setResource(IContributionResource resource) {
		this.resource = resource;
	}

	/**
	 * Flows with no version set count as the old model.
	 */
	public boolean isOldModel() {
		return version == null;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
    /**
     * The type reported is the flow id itself.
     */
    public String getType(){
        return this.id;
    }
}
