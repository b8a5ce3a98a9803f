package com.icbc.ctp.framework.container;

import com.icbc.ctp.framework.seda.core.MessageChannel;
import com.icbc.ctp.framework.seda.message.MessageHandler;

import java.util.List;

/**
 * A service container with six channels:
 * <ul>
 * <li>in-request: requests for its services;</li>
 * <li>in-reply and in-error: the answers it gives to those requests;</li>
 * <li>out-request: requests its services make of others;</li>
 * <li>out-reply and out-error: the answers to those.</li>
 * </ul>
 * In-request, out-reply and out-error go to the resolved service; the other three go to the
 * handler set for them.
 */
public interface IServiceInOutContainer extends IServiceContainer {

	MessageChannel getInRequestChannel();

	void setInRequestChannel(MessageChannel channel);

	/**
	 * Handles in-requests instead of the resolved services.
	 */
	void setInRequestChannelMessageHandler(MessageHandler handler);

	MessageChannel getInReplyChannel();

	void setInReplyChannel(MessageChannel channel);

	void setInReplyChannelMessageHandler(MessageHandler handler);

	MessageChannel getInErrorChannel();

	void setInErrorChannel(MessageChannel channel);

	void setInErrorChannelMessageHandler(MessageHandler handler);

	void setOutRequestChannel(MessageChannel channel);

	void setOutRequestChannelMessageHandler(MessageHandler handler);

	MessageChannel getOutReplyChannel();

	MessageChannel getOutErrorChannel();

	/** The live list of handlers run on incoming messages. */
	List<IServiceContainerInHandler> getServiceContainerInHandlers();

	/** The live list of handlers run on outgoing messages. */
	List<IServiceContainerOutHandler> getServiceContainerOutHandlers();
}
