/*
 * Handles an event-service request by running the service's process flow. OpAssemblyFactory builds
 * the operation named by the flow ID plus '.eventflow'. The operation runs with a new context
 * holding the message payload and the service code header.
 */
package com.icbc.ctp.engine.event.impl;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.engine.event.api.IEventServiceDefinition;
import com.icbc.ctp.engine.event.spi.AbstractEventService;
import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.utility.StringUtil;

/**
 * 默认事件服务实现类.
 */
public class DefaultEventServiceImpl extends AbstractEventService {

    /**
     * @param serviceDefinition
     *            事件服务定义对象
     */
    public DefaultEventServiceImpl(IEventServiceDefinition serviceDefinition) {
        super(serviceDefinition);
    }

    /**
     * 处理执行 EventFlow.
     * 
     * @param param
     *            消息参数
     * @throws Throwable
     *             异常
     */
    @Override
    protected void doRequestHandler(Object param) throws Throwable {
        OpAssemblyFactory opFactory = OpAssemblyFactory.getInstance();
        // Checked first so a missing flow ID fails with a clear message instead of producing the
        // operation name 'null.eventflow'.
        if (StringUtil.isBlank(this.getProcessFlowID())) {
            throw new RuntimeException("event flow id cannot be null.");
        }
        Operation op = opFactory.createOperation(this.getProcessFlowID()
                + ".eventflow");
        IContext context = ContextUtil.create();
        // param must be a seda Message; any other type fails here with ClassCastException.
        context.put("param", ((Message) param).getPayload());
        context.put("eventServiceID",
                ((Message) param).getHeaders().get("$icbc.kernel.service.code"));
        op.doExecute(context);
    }
}
