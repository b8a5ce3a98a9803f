/*
 * Named, typed and identified container exposing six message channels: synchronous and
 * asynchronous inbound requests, inbound replies, inbound errors, outbound requests and
 * asynchronous outbound replies.
 */
package com.icbc.ctp.core;

import com.icbc.ctp.framework.seda.core.MessageChannel;

public interface IExecutorContainer {
	public String getType();

	public String getName();

	public String getId();

	public MessageChannel getInRequestSynChannel();

	public MessageChannel getInRequestASynChannel();

	public MessageChannel getInReplyChannel();

	public MessageChannel getInErrorChannel();

	public MessageChannel getOutRequestChannel();

	public MessageChannel getOutReplyASynChannel();

}
