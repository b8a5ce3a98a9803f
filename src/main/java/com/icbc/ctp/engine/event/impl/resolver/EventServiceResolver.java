/*
 * Maps an incoming message to the event service that handles it, and answers messages whose
 * service cannot be found. resolveMessage reads the service code only when the type header is
 * EVENT, looks it up in EventServiceManager and swaps in the definition's extension service if one
 * is set. A missing code or service is logged and thrown as CTPRuntimeException.
 * processNotFoundService sends back an error message whose payload is a not-found exception.
 */
package com.icbc.ctp.engine.event.impl.resolver;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.engine.event.api.EventServiceManager;
import com.icbc.ctp.engine.event.api.IEventService;
import com.icbc.ctp.engine.event.api.exception.ExceptionCodes;
import com.icbc.ctp.framework.container.IService;
import com.icbc.ctp.framework.container.IServiceResolver;
import com.icbc.ctp.framework.seda.channelmanager.MessageChannelManager;
import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.framework.seda.core.MessageChannel;
import com.icbc.ctp.framework.seda.core.MessageHeaders;
import com.icbc.ctp.framework.seda.message.MessageBuilder;
import com.icbc.ctp.infra.exception.CTPRuntimeException;

public class EventServiceResolver implements IServiceResolver {

	private Log logger = LogFactory.getLog(EventServiceResolver.class);
	
	public IService resolveMessage(Message message) {
		IEventService eventService = null;
		MessageHeaders messageHeaders = message.getHeaders();
		String serviceCode = null;
		String serviceType = (String)messageHeaders.get("$icbc.kernel.service.type", String.class);
		// Any type other than EVENT, including a missing header, leaves serviceCode null and ends
		// in the exception below.
		if(serviceType!= null && serviceType.equals("EVENT")){
			serviceCode = (String)messageHeaders.get("$icbc.kernel.service.code", String.class);
		}			
		if(null == serviceCode){
			//错误日志
			logger.error("When resolve message[id= " +
					(String)messageHeaders.get("$icbc.message.id", String.class)+ "],event service code is null.");
			//抛出异常
			throw new CTPRuntimeException(ExceptionCodes.NOT_FOUND_EVENT_SERVICE_CODE,"",new Object[]{serviceCode});
		}
		
		//根据eventService名称，得到缓存中的EventService
		eventService = EventServiceManager.getInstance().getEventService(serviceCode);
		// A code with no registered service is logged with the message id and rejected with a
		// different exception code than a missing code.
		if(null == eventService){
			//错误日志
			logger.error("When resolve message[id= " +
					(String)messageHeaders.get("$icbc.message.id", String.class) + "],not found event service ."+serviceCode);
			//抛出异常
			throw new CTPRuntimeException(ExceptionCodes.NOT_FOUND_EVENT_SERVICE,"",new Object[]{serviceCode});
		}
		
		//如果有扩展的事件服务，则使用扩展处理
		if(null != eventService.getDefinition().getExtEventService()){
			eventService = eventService.getDefinition().getExtEventService();
		}
		
		return eventService;
	}

	public void processNotFoundService(Message message) {
		sendMessage(message);		
	}
	
	/**
	 * send message to error channel
	 * @param reqMessage
	 */
	private void sendMessage(Message reqMessage){
		MessageHeaders messageHeaders = reqMessage.getHeaders();
		String errorChannelID = null;
		//如果是客户端发起的调用，则通过客户端临时通道发送
		if(isCallFromClient(reqMessage)){
			errorChannelID = (String)reqMessage.getHeaders().get("$icbc.call.event.from.client.temp.channel");
		}else{
			//否则通过错误通道发送
			errorChannelID = (String)messageHeaders.get("$icbc.reply.error.channel.id", String.class);
		}
		
		// When the chosen header holds no channel id, no error message is sent.
		if(null != errorChannelID){
			MessageChannel channel = MessageChannelManager.INSTANCE.getChannel(errorChannelID);
			channel.send(buildErrorMessage(reqMessage));
		}		
	}
	
	private boolean isCallFromClient(Message message){
		boolean callFromClient = false;
		// A missing or false flag header counts as a non-client call.
		Boolean temp = (Boolean)message.getHeaders().get("$icbc.call.event.from.client");
		if(null != temp && temp.booleanValue()){
			callFromClient = true;
		}
		
		return callFromClient;
	}
	
	private Message buildErrorMessage(Message reqMsg){
		Message respMessage = null;
		MessageHeaders messageHeaders = reqMsg.getHeaders();
		String serviceCode = null;
		String serviceType = (String)messageHeaders.get("$icbc.kernel.service.type", String.class);
		if(serviceType!= null && serviceType.equals("EVENT")){
			serviceCode = (String)messageHeaders.get("$icbc.kernel.service.code", String.class);
		}
		// The service code is derived the same way as in resolveMessage, so it is null unless the
		// type header is EVENT.
		Throwable t = new CTPRuntimeException(ExceptionCodes.NOT_FOUND_EVENT_SERVICE,"",new Object[]{serviceCode});
		MessageBuilder builder = MessageBuilder.withPayload(t).copyHeaders(messageHeaders);
		// Set after the headers are copied, so this flag replaces any exception header taken from
		// the request.
		builder.setHeader("$icbc.exception", "true");
		respMessage = builder.build();
		
		return respMessage;
	}

	
}
