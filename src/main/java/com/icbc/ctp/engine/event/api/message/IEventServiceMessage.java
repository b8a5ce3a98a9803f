package com.icbc.ctp.engine.event.api.message;

import com.icbc.ctp.framework.seda.core.Message;

/**
 * ClassName:IEventServiceMessage<br/>
 * <p>
 *  内核可以处理的消息类型
 * @see
 *
 */
public interface IEventServiceMessage<T> extends Message<T> {	
	
	/**
	 * getMessageID:(获取报文消息id). <br/>
	 *
	 * @return
	 */
	public String getMessageID();
	
	/**
	 * getEventServiceCode:(获得事件服务的代码). <br/>
	 *
	 * @return
	 */
	public String getEventServiceCode();
	
	
	/**
	 * getFunctionCode:(获取函数code的方法). <br/>
	 *
	 * @return
	 */
	public String getFunctionCode();

	
	/**
	 * isOneWay:(判断是否是通知还是同步调用直接返回). <br/>
	 *  false 直接返回  true 通知
	 * @return
	 */
	public boolean isOneWay();
	
	/**
	 * getProcessType:(获取处理类型). <br/>
	 *
	 * @return
	 */
	public String getProcessType();
	
	/**
	 * getBusinessJouranlID:(获取业务唯一流水id). <br/>
	 *
	 * @return
	 */
	public String getBusinessJouranlID();	

}
