package com.icbc.ctp.engine.event.api.message;

import java.util.Map;

/**
 * ClassName:IEventServiceMessageBuilder<br/>
 * 内核报文构建类
 * @see
 *
 */
public interface IEventServiceMessageBuilder<T> {
	
	/**
	 * setMessageID:(设置消息id). <br/>
	 *
	 * @param messageID
	 * @return
	 */
	public IEventServiceMessageBuilder<T> setMessageID(String messageID);
	
	/**
	 * setEventServiceCode:(设置服务事件code). <br/>	 
	 * @param transCode
	 * @return
	 */
	public IEventServiceMessageBuilder<T> setEventServiceCode(String transCode);
	
	/**
	 * setFunctionCode:(设置交易函数code). <br/>
	 *
	 * @param functionCode
	 * @return
	 */
	public IEventServiceMessageBuilder<T> setFunctionCode(String functionCode);

	
	/**
	 * setOneWay:(是否异步执行，是否是同步调用). <br/>
	 *
	 * @param isOneWay
	 *            true 一直执行不等待直接返回，false 等待执行完成返回
	 * @return
	 */
	public IEventServiceMessageBuilder<T> setOneWay(boolean isOneWay);
	
	/**
	 * setProcessType:(设置处理类型). <br/>
	 *
	 * @param processType
	 * @return
	 */
	public IEventServiceMessageBuilder<T> setProcessType(String processType);
	
	/**
	 * setBusinessJouranlID:(set 业务唯一流水id). <br/>
	 *
	 * @param businessJournalID
	 * @return
	 */
	public IEventServiceMessageBuilder<T> setBusinessJouranlID(String businessJournalID);
	

	

	/**
	 * In the default builder, a null or empty name is ignored and a null value removes the header.
	 */
	IEventServiceMessageBuilder<T> setHeader(String headerName, Object value);

	/**
	 * A header whose current value is null is treated as absent and is overwritten.
	 */
	IEventServiceMessageBuilder<T> setHeaderIfAbsent(String headerName, Object value);

	IEventServiceMessageBuilder<T> removeHeader(String headerName);

	IEventServiceMessageBuilder<T> copyHeaders(Map<String, Object> headersToCopy);

	IEventServiceMessageBuilder<T> copyHeadersIfAbsent(Map<String, Object> headersToCopy);


	
	/**
	 * The default builder generates a UUID message ID when none is set. It returns the original
	 * message's content if nothing changed.
	 */
	IEventServiceMessage<T>build();
}
