/*
 * Starts a page flow for an incoming request message. It fetches the flow factory from the IoC
 * context, builds the flow named by the service-code header, and runs it on the message's context
 * with the function-code header as the first action. The ExecuteStatus read from the message gets
 * the flow and action names and is also stored in the context. When the flow returns a view, the
 * reply combines the context payload, the request headers and the status. A null view sends no
 * reply, and any exception is passed to handleException.
 */
package com.icbc.ctp.channel.flow.impl.handler;

import com.icbc.ctp.channel.flow.factory.FlowAssemblyFactory;
import com.icbc.ctp.channel.flow.impl.PageFlow;
import com.icbc.ctp.channel.flow.model.ViewDefinition;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.ExecuteStatus;
import com.icbc.ctp.core.impl.messagehandler.AbstractCTPMessageHandler;
import com.icbc.ctp.core.impl.messagehandler.MsgHandleUtil;
import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.framework.seda.message.MessageBuilder;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;

/**
 * 请求流Interacter
 * @see AbstractCTPMessageHandler
 */
public class FlowInRequestMsgHandler extends AbstractCTPMessageHandler
{
  protected void handleMessageInternal(Message<?> message) throws Exception
  {
    ExecuteStatus executeStatus = null;
    // Declared before the try so the catch block can use it; it stays null if the failure happens
    // before MsgHandleUtil.getContext returns.
    IContext context = null;
    try
    {
    //1.核心容器引擎构造
    FlowAssemblyFactory flowFactory =
      (FlowAssemblyFactory)FileSystemXmlApplicationContext.get("flowFactory");

    //2.获取Flow名称
    String flowName = (String) message.getHeaders().get("$icbc.kernel.service.code");
    //3.获取Flow中的下一环节的Action名称
    String flowActionName =
      (String) message.getHeaders().get("$icbc.inbound.function.code");

    //4.获取Context
    context = MsgHandleUtil.getContext(message);

    //5.核心容器引擎构造
    PageFlow flow = flowFactory.createPageFlow(flowName);

    //6.设置Flow容器的暂存区标识
    context.put("_CONTAINER_TMP_HOUSE", this.getContainer().getId());

    //7.获得执行状态
    executeStatus = MsgHandleUtil.getStatusFromMsg(message);

    //8.设置Flow名称
    executeStatus.setFlowName(flowName);
    //9.设置Action名称
    executeStatus.setNextOpName(flowActionName);

   //10.第一个Action执行
    context.setValueAt("flowActionName", flowActionName);
    // The status stored here is the same object that is later merged into the reply.
    context.setValueAt("_EXECUTE_STATUS", executeStatus);
    ViewDefinition viewer = flow.execute(context);

    //11.生成回复消息
    if(viewer != null)
    {
      // The reply channel comes from the context, not the request; setHeader below overrides any
      // channel header copied from the request.
      String returnChannelReal = (String) context.get("$icbc..flowc.reply.channel.id");
      // copyHeadersIfAbsent keeps headers already set by genPayLoad and fills in only the missing
      // ones from the request.
      this.reply(MsgHandleUtil.mergeStatus(
                 MsgHandleUtil.genPayLoad(context).copyHeadersIfAbsent(message.getHeaders()),
                 executeStatus).setHeader("_last_viewer_id", viewer.getId())
                .setHeader("$icbc.reply.channel.id", returnChannelReal).build());
    }
    }
    catch (Exception e)
    {
      // The error message keeps the original payload and headers and only redirects the reply
      // channel to the one held in the context, when a context was obtained.
      String errorReturnChannel = (context == null)
        ? (String) message.getHeaders().get("$icbc.reply.channel.id")
        : (String) context.get("$icbc..flowc.reply.channel.id");
      Message<?> m = MessageBuilder.fromMessage(message)
                     .setHeader("$icbc.reply.channel.id", errorReturnChannel).build();
      this.handleException(m, e);
    }
  }
}
