package com.icbc.ctp.framework.seda.channelmanager;

/**
 * Builds channel names of the form "&lt;component&gt;_type.&lt;id&gt;.&lt;channel type&gt;", e.g.
 * "flow_type.FlowExecuteContainer0000.in_request_syn". The same arguments always give the same
 * name, so a channel can be found again by them.
 */
public class MessageChannelNameGenerator {

	private MessageChannelNameGenerator() {
	}

	public static String generateName(ChannelComponentType componentType, String id, MessageChannelType channelType) {
		return componentType.name().toLowerCase() + "_type." + id + "." + channelType.name().toLowerCase();
	}
}
