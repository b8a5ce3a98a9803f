package com.icbc.ctp.framework.seda.channelmanager;

/**
 * The kind of component a channel belongs to; the first part of a generated channel name.
 */
public enum ChannelComponentType {
	OP, FLOW, USER, EVENT, JAVA
}
