/*
 * Turns a reply into a response. It reads the execution status and the caller's reply channel id
 * from the headers, copies MUO data into the message's context when it can, and passes a rebuilt
 * message to the response router.
 */
package com.icbc.ctp.core.impl.messagehandler;

import com.icbc.cte.util.MuoObjectUtil;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.ExecuteStatus;
import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.framework.seda.message.MessageBuilder;

public class InReplyMessageHandler extends AbstractCTPMessageHandler {

	protected void handleMessageInternal(Message<?> message) throws Exception {
		ExecuteStatus executeStatus = null;
		if(executeStatus == null){
			executeStatus = MsgHandleUtil.getStatusFromMsg(message);
		}
		
		String returnChannelName = (String)message.getHeaders().get("$icbc.reply.channel.id");
		IContext context = null;
		//获取Context并把Muo全局信息放入Context
		try {
			context = MsgHandleUtil.getContext(message);
			MuoObjectUtil.setMuoObjectToContext(context);
		} catch (Exception e) {
		}
		// "$icbc.channel.id.field.to.use" is given the name of the next header, which carries the
		// id read from "$icbc.reply.channel.id"; the status headers are rewritten from
		// executeStatus.
		Message m = MessageBuilder.fromMessage(message).setHeader(
				"_EXECUTE_STATUS", executeStatus).setHeader("$icbc.channel.id.field.to.use","_DEFAULT_IN_REPLY_CHANNEL_ID").setHeader("_DEFAULT_IN_REPLY_CHANNEL_ID", returnChannelName).build();
		MsgHandleUtil.sendResponseMessage(m);
		
	}

}
