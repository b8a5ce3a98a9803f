package com.icbc.ctp.framework.seda.channelmanager;

/**
 * The role of a channel in its component; the last part of a generated channel name.
 */
public enum MessageChannelType {
	IN_REQUEST, IN_REQUEST_SYN, IN_REQUEST_ASYN, IN_REPLY, IN_REPLY_ERROR, OUT_REQUEST, OUT_REPLY, OUT_REPLY_SYN,
	OUT_REPLY_ASYN, OUT_REPLY_ERROR
}
