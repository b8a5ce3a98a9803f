/*
 * Runs the business target named by a request's action name and keeps any page-flow data it
 * produced. A name managed by the flow factory has the text from its last dot onward removed; the
 * rest is run as a PageFlow, and the resulting viewer is put in the context. If only the op
 * factory manages it, the same stripped name is run as an Operation; any other name fails. After a
 * flow runs, writeFlowContext stores non-empty flow data in one of two ways: through the session's
 * FlowContextUtil when there is a session, or otherwise as a Base64 XML string in the channel
 * context. Either factory may be null, which skips its branch.
 */
package com.icbc.ctp.channel.handlers;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.IChannelHandler;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.IViewer;
import com.icbc.ctp.channel.flow.FlowContextUtil;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.channel.flow.factory.FlowAssemblyFactory;
import com.icbc.ctp.channel.flow.impl.PageFlow;
import com.icbc.ctp.core.IChannelContext;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.util.crypt.Base64Lib;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * 
 * <p>描述 : 核心消息处理链</p>
 */
public class CoreEngineHandler implements IChannelHandler
{
    
    /**
     * One logger shared by every instance, also exposed through the static getLogger.
     */
    private static Log logger = LogFactory.getCtpLog(CoreEngineHandler.class);
    
    /**
     * 处理器名称
     */
    private static final String HANDLER_NAME = "OP/FLOWC engine handler.";
    
    /**
     * OP注册器
     */
    private OpAssemblyFactory opFactory = null;
    
    /**
     * FLOW注册器
     */
    private FlowAssemblyFactory flowFactory = null;
    
    /**
     * FlowContext,数据存入session时的warning大小
     */
    private int flowContextWarningSize = 20000;
    
    /**
     * 
     * @see com.icbc.ctp.channel.IChannelHandler#getHandlerName()
     */
    @Override
    public String getHandlerName()
    {
        return HANDLER_NAME;
    }
    
    @Override
    public String toString()
    {
        StringBuilder info = new StringBuilder();
        // Gives the handler name and the current warning threshold, for example "
        // HANDLER_NAME=OP/FLOWC engine handler. flowContextWarningSize=20000".
        info.append(" HANDLER_NAME=").append(HANDLER_NAME).append(" flowContextWarningSize=").append(flowContextWarningSize);
        return info.toString();
    }
    
    /**
     * 从请求URI中获取action名称
     * 
     * @param requestUri
     * @return
     */
    protected String getActionName(String requestUri) {
        // Keeps the text after the last slash: "/app/acct.query.flowc" gives "acct.query.flowc". A
        // URI with no slash is returned whole, because lastIndexOf gives -1 and -1 + 1 = 0.
        String actionName = requestUri.substring(requestUri.lastIndexOf('/') + 1);
        return actionName;
    }
    
    /**
     * 
     * @see com.icbc.ctp.channel.IChannelHandler#handleRequest(com.icbc.ctp.channel.IChannelRequest,
     * com.icbc.ctp.channel.IChannelResponse)
     */
    @Override
    public void handleRequest(IChannelRequest request, IChannelResponse response)
        throws HandlerException
    {
        logger.debug("->channel4ctp:CoreEngineHandler", "OP/FLOWC engine handler is running.");
        
        String actionName = request.getActionName();
        
        IChannelContext context = request.getChannelContext();
        
        // PageFlow执行结果
        IViewer retView = null;
        
        // PageFlow处理
        try {
            // The flow factory is checked first, so a name managed by both factories runs as a
            // flow. isManaged receives the full name, suffix included.
            if (null != flowFactory && flowFactory.getDefManager().isManaged(actionName))
            {
                // "acct.query.flowc" becomes "acct.query". A name with no dot makes substring(0,
                // -1) throw, and the catch below wraps that.
                actionName = actionName.substring(0, actionName.lastIndexOf('.'));
                PageFlow pageFlow = flowFactory.createPageFlow(actionName);
                retView = pageFlow.doExecute(context);
                // Saving happens after execution, so the saved flow context holds what the flow
                // wrote during doExecute.
                writeFlowContext(context, pageFlow);
                // 将返回结果放到context中
                context.setValueAt("return_viewer", retView);
            }
            else if (null != opFactory && opFactory.getDefManager().isManaged(actionName))
            {
                actionName = actionName.substring(0, actionName.lastIndexOf('.'));
                Operation op = opFactory.createOperation(actionName);
                op.doExecute(context);
            }
            //TODO 处理除op,flow以外的parse请求，如DSESSION.DO等
           
            // channel上未找到对应配置
            else {
                // An empty or missing action name gets its own message, but it uses the same error
                // code as an unknown action.
                if(null == actionName || "".equals(actionName)) 
                {
                    throw new HandlerException("channel4ctp-0046",
                        "actionName is null in request.",
                        new Object[]
                        { actionName });
                }
                throw new HandlerException("channel4ctp-0046",
                        "Config file of request[" + actionName + "]was no found or exists.",
                        new Object[]
                        { actionName });
            }
        }
        catch (Exception e)
        {
            // Any failure in the branches above is reported as channel4ctp-0023 with the cause
            // attached. The action name argument may already be the stripped form.
            throw new HandlerException("channel4ctp-0023",
            "OP/FLOWC engine handler. has an error when executing pageflow.",
            e,
            new Object[]
            { HANDLER_NAME,
                        actionName });
        }

    }
    
    /**
     * 执行完保存pageFlow的contex
     * 
     * @param channelContext
     * @param pageFlow
     */
    protected void writeFlowContext(IChannelContext channelContext, PageFlow pageFlow)
        throws HandlerException
    {
        IContext flowContext = channelContext.getFlowContext();
        // 没有业务数据，不需要执行
        if (null == flowContext || flowContext.size() == 0)
        {
            // With no flow data, nothing is saved and current_flow_name is left unchanged.
            return;
        }
        
        if (null != channelContext.getSessionContext())
        {
            // 到session中找页面的保护对象
            FlowContextUtil util = (FlowContextUtil)channelContext.getSessionContext()
                .get("flow_context_util");
            // A session without this entry cannot hold flow data. HttpSessionHandler puts one into
            // every session it creates.
            if (null == util)
            {
                throw new HandlerException("channel4ctp-0048",
                                                 "FLOW_CONTEXT_UTIL dose not exists in ChannelContext.");
            }
            // The key keeps the flow id as it is, dots included, unlike the key used when there is
            // no session.
            util.saveFlowData(pageFlow.getId() + "_flow_context_string",
                              flowContext.getData());
        }
        else
        {
            String flowContextStr = null;
            try
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                XMLEncoder encoder = new XMLEncoder(baos);
                // The data is copied into a plain HashMap so XMLEncoder writes a standard map,
                // whatever map class the context uses.
                encoder.writeObject(new HashMap<String, Object>(flowContext.getData()));
                // close writes the closing XML and flushes it. Without it the buffer could hold an
                // incomplete document.
                encoder.close();
                flowContextStr = baos.toString("utf-8");
                flowContextStr = Base64Lib.encodeString(flowContextStr, false);
            }
            catch (Exception e)
            {
                throw new HandlerException("channel4ctp-0024",
                                                 "OP/FLOWC engine handler.An error has happen in pageflow context serialization.",
                            e,
                            new Object[]
                            { HANDLER_NAME,
                                        e.getMessage() });
            }
            // The Base64 text length is compared with the threshold (20000 by default). Going over
            // it only logs a warning; the value is still stored.
            if (null != flowContextStr && flowContextStr.length() > flowContextWarningSize)
            {
                logger.warn("->channel4ctp:CoreEngineHandler",
                            "The size of flowContext serialization over size:"
                                                      + flowContextWarningSize);
            }
            // Dots in the flow id become underscores, so the flow "acct.query" is stored under
            // "acct_query_flow_context_string".
            channelContext.put(pageFlow.getId().replaceAll("\\.", "\\_")
                                                     + "_flow_context_string",
                                     flowContextStr);
        }
        // Set on both the session path and the no-session path, as long as the flow produced data.
        channelContext.put("current_flow_name", pageFlow.getId());
    }
    
    /**
     * @return the opFactory
     */
    public OpAssemblyFactory getOpFactory()
    {
        return opFactory;
    }
    
    /**
     * @param opFactory the opFactory to set
     */
    public void setOpFactory(OpAssemblyFactory opFactory)
    {
        this.opFactory = opFactory;
    }
    
    /**
     * @return the flowFactory
     */
    public FlowAssemblyFactory getFlowFactory()
    {
        return flowFactory;
    }
    
    /**
     * @param flowFactory the flowFactory to set
     */
    public void setFlowFactory(FlowAssemblyFactory flowFactory)
    {
        this.flowFactory = flowFactory;
    }
    
    /**
     * @return the flowContextWarningSize
     */
    public int getFlowContextWarningSize()
    {
        return flowContextWarningSize;
    }
    
    /**
     * @param flowContextWarningSize the flowContextWarningSize to set
     */
    public void setFlowContextWarningSize(int flowContextWarningSize)
    {
        // No range check is made: zero or a negative value makes every non-empty serialized
        // context log the warning.
        this.flowContextWarningSize = flowContextWarningSize;
    }
    
    /**
     * @return the logger
     */
    public static Log getLogger()
    {
        return logger;
    }
}
