/*
 * Client-side helper that posts a message into an event server's inbound request channel. send
 * rebuilds the given message with an extra header marking it as coming from a client, then passes
 * it to the channel with an optional timeout and returns the channel's result.
 */
package com.icbc.ctp.engine.event.api;

import com.icbc.ctp.engine.event.server.api.EventServerManager;
import com.icbc.ctp.engine.event.server.api.IEventServer;
import com.icbc.ctp.framework.seda.core.Message;
import com.icbc.ctp.framework.seda.message.MessageBuilder;
import com.icbc.ctp.infra.exception.CTPRuntimeException;

public class EventServiceTemplate {

	private IEventServer eventServer;
	
	public EventServiceTemplate(){
		
		try{
		// The default constructor takes the first registered server; any failure here, such as an
		// empty server list, becomes a CTPRuntimeException.
		this.eventServer = (IEventServer)EventServerManager.getInstance().getServers().get(0);
		}catch(Throwable t){
			throw new CTPRuntimeException("", "Not found default event server.");
		}
	}
	
	public EventServiceTemplate(IEventServer eventServer){
		this.eventServer = eventServer;
	}
	
	public EventServiceTemplate(String eventServerID){
		this.eventServer = EventServerManager.getInstance().getEventServer(eventServerID);
	}
	
	public boolean send(Message<?> request){
		return send(request, -1);
	}
	
	public boolean send(Message<?> request, long sendTimeout){
		MessageBuilder builder = MessageBuilder.fromMessage(request);
		// The server side can tell client-originated calls apart by this header, which is set to
		// Boolean.TRUE on every message sent through this template.
		builder = builder.setHeader("$icbc.call.event.from.client",Boolean.TRUE);
		Message newMessage = builder.build();
		boolean result = eventServer.getInRequestChannel().send(newMessage, sendTimeout);
		return result;
	}
	
}
