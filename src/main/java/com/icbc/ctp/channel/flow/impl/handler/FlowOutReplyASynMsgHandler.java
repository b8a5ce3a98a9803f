/*
 * Continues a flow when an asynchronous reply returns from an operation. It restores the context
 * and reads the flow name and pending action from the ExecuteStatus. If that action is a
 * SubOperation of the flow, the handler merges the returned context into the parent context,
 * cached in SEDAContextCache under the context's uuid, and advances the status to the next action.
 * The inner finally calls ExecutableComponent.afterExecute on every exit. OneWay actions stop
 * there. A message carrying an exception header is answered through MsgHandleUtil.reply. Otherwise
 * the flow runs on the parent context and any resulting view is returned.
 */
package com.icbc.ctp.channel.flow.impl.handler;

import com.icbc.cte.util.MuoObjectUtil;
import com.icbc.ctp.channel.flow.factory.FlowAssemblyFactory;
import com.icbc.ctp.channel.flow.impl.PageFlow;
import com.icbc.ctp.channel.flow.model.ViewDefinition;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.OperationExecuteException;
import com.icbc.ctp.core.factory.OpAssemblyFactory;
import com.icbc.ctp.core.impl.ExecutableComponent;
import com.icbc.ctp.core.impl.ExecuteStatus;
import com.icbc.ctp.core.impl.Operation;
import com.icbc.ctp.core.impl.SubOperation;
import com.icbc.ctp.core.impl.messagehandler.AbstractCTPMessageHandler;
import com.icbc.ctp.core.impl.messagehandler.MsgHandleUtil;
import com.icbc.ctp.core.impl.messagehandler.SEDAContextCache;
import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;

public class FlowOutReplyASynMsgHandler extends AbstractCTPMessageHandler
{

  protected void handleMessageInternal(Message<?> message) throws Exception
  {
    ExecuteStatus executeStatus = null;
    String errorReturnChannel = null;
    IContext context = null;
    IContext channelContext = null;

    // Stays null unless createOperation succeeds, and is passed to afterExecute as it is.
    Operation orialOp = null;
    PageFlow flow = null;
    try
    {
      try
      {
        //1.获取Context
        context = MsgHandleUtil.getContext(message);

        MuoObjectUtil.setContextToMuoObject(context);
        //2.获取执行状态
        executeStatus = MsgHandleUtil.getStatusFromMsg(message);
        //3.构造核心容器引擎
        FlowAssemblyFactory flowFactory =
          (FlowAssemblyFactory)FileSystemXmlApplicationContext.get("flowFactory");

        //4.获取流执行对象
        flow = flowFactory.createPageFlow(executeStatus.getFlowName());
        //5.根据Action获取Flow的节点对象
        SubOperation op = (SubOperation) flow.getComponentMap()
                                             .get(executeStatus.getNextOpName());

        // Set to the message context first, so that if getParentContext throws, the finally and
        // catch blocks still have a context; if the cache returns null, channelContext becomes
        // null.
        channelContext = context;
        //6.异步回复消息头获取Context
        String opContextKey = context.getUuid();
        channelContext = SEDAContextCache.getParentContext(opContextKey);

        // A component that is not a SubOperation fails the cast above. A null op skips the context
        // update, leaves the next action name unchanged and leaves orialOp null.
        if(op != null)
        {
          //7.更新Context
          op.updateContext(context, channelContext);
          try
          {
            //8.创建流节点执行对象
            orialOp = OpAssemblyFactory.getInstance().createOperation(op.getType());
          }
          catch (Exception e1)
          {
            // Creation failures are wrapped with code CORE_00056, and the operation type is given
            // as the message argument.
            OperationExecuteException exception = new OperationExecuteException(
              EngineExceptionCode.CORE_00056,
              "can't create op[" + op.getType() + "], operation is null.", e1,
              new Object[] {op.getType()});
            throw exception;
          }
          //9.根据节点对象获取下一个节点名
          executeStatus.setNextOpName(op.nextProcess(channelContext));
        }

        //Action执行类型为单向直接返回流处理
        if("OneWay".equalsIgnoreCase(executeStatus.getFlowOPExeType()))
        {
          // The finally block still runs on this return, so afterExecute runs for OneWay actions,
          // but no reply is sent and the flow does not continue.
          return;
        }
      }
      finally
      {
        // Runs before an exception from the inner block reaches the outer catch, so it also runs
        // on failures.
        ExecutableComponent.afterExecute(channelContext, context, orialOp);
      }

      //10.异步流程中，异常消息处理
      if(message.getHeaders().get("_exception_field") != null)
      {

        // An exception header sends the message back through MsgHandleUtil.reply instead of
        // continuing the flow. MsgHandleUtil.reply reads the reply channel from the parent
        // context, so it is set there, as PageFlow does for a sync unit.
        channelContext.put("$icbc.reply.channel.id",
                         channelContext.get("$icbc..flowc.reply.channel.id"));

        //11.进行回复流
        MsgHandleUtil.reply(context, channelContext, executeStatus, message,
          this.container);

        // After the error reply, the flow does not run further.
        return;
      }
      //12.设置Flow容器的暂存区标识
      channelContext.put("_CONTAINER_TMP_HOUSE", this.getContainer().getId());
      //13.异步回复消息执行流Action
      ViewDefinition step =
        flow.executeComponent(executeStatus, channelContext);

      //14.返回响应消息
      if(step != null)
      {
        // Same shape as the synchronous reply, but payload and reply channel come from the parent
        // context rather than the operation's context.
        String returnChannelReal = (String) channelContext.get("$icbc..flowc.reply.channel.id");
        Message<?> m = MsgHandleUtil.mergeStatus(
                       MsgHandleUtil.genPayLoad(channelContext).copyHeadersIfAbsent(
                                                     message.getHeaders()),
                                                      executeStatus)
                       .setHeader("$icbc.reply.channel.id", returnChannelReal)
                       .setHeader("_last_viewer_id", step.getId()).build();

        this.reply(m);
      }
    }
    catch (Exception e)
    {
      // Prefers the parent context, then the message context; when neither was obtained, the
      // original message goes to handleException unchanged.
      IContext replyContext = channelContext != null ? channelContext : context;
      if (replyContext == null)
      {
        this.handleException(message, e);
        return;
      }
      errorReturnChannel = (String) replyContext.get("$icbc..flowc.reply.channel.id");
      // executeStatus may still be null here if the failure came before getStatusFromMsg returned;
      // it is passed to mergeStatus as is.
      Message<?> m = MsgHandleUtil.mergeStatus(
                     MsgHandleUtil.genPayLoad(replyContext).copyHeaders(
                                                      message.getHeaders()),
                                                      executeStatus)
                     .setHeader("$icbc.reply.channel.id", errorReturnChannel)
                     .build();
      this.handleException(m, e);
    }
  }
}
