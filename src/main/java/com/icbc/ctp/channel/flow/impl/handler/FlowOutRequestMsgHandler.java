/*
 * Forwards a flow step's operation request to the operation executor container. It merges the
 * ExecuteStatus into the message and sets the service type to OP. It sends the message through
 * router "FlowcOpgServiceRouter" to the container's asynchronous request channel when the
 * execution type is Callback or OneWay, ignoring case, and to its synchronous channel otherwise.
 * On failure, handleException receives the message with an error channel header set to the user's
 * return channel.
 */
package com.icbc.ctp.channel.flow.impl.handler;

import com.icbc.cte.util.MuoObjectUtil;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.CTPOPExecutorContainer;
import com.icbc.ctp.core.impl.ExecuteStatus;
import com.icbc.ctp.core.impl.OPExeContainManager;
import com.icbc.ctp.core.impl.messagehandler.AbstractCTPMessageHandler;
import com.icbc.ctp.core.impl.messagehandler.MsgHandleUtil;
import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.framework.seda.message.MessageBuilder;

public class FlowOutRequestMsgHandler extends AbstractCTPMessageHandler
{
  protected void handleMessageInternal(Message<?> message) throws Exception
  {
    ExecuteStatus executeStatus = null;
    try
    {
      //1.获取Context
      IContext context = MsgHandleUtil.getContext(message);
      //2.获取操作容器
      CTPOPExecutorContainer container = OPExeContainManager.INSTANCE.getOPContainer();
      //3.构造执行状态
      executeStatus = MsgHandleUtil.getStatusFromMsg(message);
      //4.直接进行下游服务调用得到结果
      String isASyn = executeStatus.getFlowOPExeType();
      // The builder is built once and completed by whichever branch runs.
      MessageBuilder builder = MsgHandleUtil.mergeStatus(message, executeStatus);
      // Any other value, including null, takes the synchronous branch, since equalsIgnoreCase
      // returns false for null.
      if("Callback".equalsIgnoreCase(isASyn)||
         "OneWay".equalsIgnoreCase(isASyn))
      {
        // Only the asynchronous branch calls setMuoObjectToContext before sending.
        MuoObjectUtil.setMuoObjectToContext(context);
        MsgHandleUtil.sendMessage(
          container.getInRequestASynChannel().getName(),
          builder.setHeader("$icbc.kernel.service.type", "OP").build(),
                            "FlowcOpgServiceRouter");
      }
      else
      {
        MsgHandleUtil.sendMessage(
          container.getInRequestSynChannel().getName(),
          builder.setHeader("$icbc.kernel.service.type", "OP").build(),
                            "FlowcOpgServiceRouter");
      }
    }
    catch (Exception e)
    {
      // The status is read again when the failure came before it was obtained; if this call throws
      // too, the exception leaves handleMessageInternal without reaching handleException.
      if (executeStatus == null)
      {
        executeStatus = MsgHandleUtil.getStatusFromMsg(message);
      }
      Message<?> m = MsgHandleUtil.mergeStatus(message, executeStatus)
                     .setHeader("$icbc.reply.error.channel.id",
                                executeStatus.getUserReturnChannel())
                     .build();
      this.handleException(m, e);
    }
  }
}
