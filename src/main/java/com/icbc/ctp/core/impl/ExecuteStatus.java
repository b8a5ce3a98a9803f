/*
 * Holds the serializable dispatch state of a running flow: flow name, next operation name, current
 * operation type, flow-op call type, and the outermost caller's reply channel name. Message
 * scheduling code sets and reads these fields to route replies. The temp-channel getters build new
 * reply channel names rather than returning stored state.
 */
package com.icbc.ctp.core.impl;

import com.icbc.ctp.framework.seda.channelmanager.ChannelComponentType;
import com.icbc.ctp.framework.seda.channelmanager.MessageChannelNameGenerator;
import com.icbc.ctp.framework.seda.channelmanager.MessageChannelType;
import com.icbc.ctp.utility.UUIDUtil;

import java.io.Serializable;

/**
 * FLOW执行状态描述类
 * 状态管理包括:当前执行的FLOW以及下一个操作名称,当前操作类型,最外层调用方所使用的回复channel,该类操作主要是与消息调度有关通信
 */
public class ExecuteStatus implements Serializable {
	
	/**
	 * Fixed so that serialized instances stay readable while the field layout is compatible.
	 */
	private static final long serialVersionUID = 3447210714086353739L;
	/**
	 * 当前执行的FLOW名
	 */
	private String flowName;
	/**
	 * 下一个操作名称
	 */
	private String nextOpName;
	
	/**
	 * 当前操作类型
	 */
	private String currOpType;

	/**
	 * 最外层的调用方发送消息所使用的回复channel
	 */
	private String userReturnChannel = MessageChannelNameGenerator.generateName(ChannelComponentType.USER,
			UUIDUtil.getUUID(), MessageChannelType.OUT_REPLY_SYN);
	
	public String getFlowName() {
		return flowName;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public String getNextOpName() {
		return nextOpName;
	}

	public void setNextOpName(String nextOpName) {
		this.nextOpName = nextOpName;
	}

//生成OP的临时回复channel
	public String getTempOPReruenChannel() {
		// Each call builds a name from a fresh UUID, so a caller must keep the returned name
		// instead of calling again to get the same channel.
		return MessageChannelNameGenerator.generateName(ChannelComponentType.OP, UUIDUtil.getUUID(), MessageChannelType.OUT_REPLY_SYN);
	}
	
//生成FLOW的临时回复channel
	public String getTempFLOWReruenChannel() {
		// Same scheme as the OP channel, but typed as a FLOW channel.
		return MessageChannelNameGenerator.generateName(ChannelComponentType.FLOW, UUIDUtil.getUUID(), MessageChannelType.OUT_REPLY_SYN);
	}



	public String getCurrOpType() {
		return currOpType;
	}

	public void setCurrOpType(String currOpType) {
		this.currOpType = currOpType;
	}

	/**
	 * Generated once at construction as a USER-type synchronous reply channel, unless replaced
	 * through the setter.
	 */
	public String getUserReturnChannel() {
		return userReturnChannel;
	}

	public void setUserReturnChannel(String userReturnChannel) {
		this.userReturnChannel = userReturnChannel;
	}

	/**
	 * FLOWOP调用的类型
	 */
	private String flowOPExeType;

	public String getFlowOPExeType() {
		return flowOPExeType;
	}

	public void setFlowOPExeType(String flowOPExeType) {
		this.flowOPExeType = flowOPExeType;
	}
}
