/*
 * Serializable contract for a single event message sent to a subscriber. It carries the serial
 * number, event and service ids, subscriber id and the business payload, together with delivery
 * bookkeeping. The retry count, maximum, interval and policy class, the creation and last send
 * times, the validity time and the result code let a sender decide whether to retry or drop the
 * event. Every value has both a getter and a setter, so implementations are mutable.
 */
package com.icbc.ctp.engine.event.api;

import java.io.Serializable;
import java.util.Date;

public interface IEvent extends Serializable {
/**事件流水号
 * @return
 */
public String getSerialNO();
public void setSerialNO(String serialNO);
	   /**获得事件消息
	    * @return
	    */

	    public String getEventId();
	    public void setEventId(String eventId);
	  
	    public String getEventServiceId();
	    public void setEventServiceId(String eventServiceId);
	   
	    /**获取事件订阅者id，对于公共事件服务订阅这回写到双方约定好的地址.
	     * @return
	     */
	    public String getSubscriberId();
	    public void setSubscriberId(String subscriberId);
	    
	  
	    /**获取事件对应的业务传输数据，这部分通常是业务数据.
	     * 
	     */
	    public Serializable getEventData();
	    public void setEventData(Serializable eventData);
	    
	  /**达到最大重试次数，依然失败则丢弃
		     * 
		     */
	    public int getRetryCount();
		public void setRetryCount(int retryCount);
	    
	   /** 获取事件消息生成的时间。
		     * @return 时间。
		     */
	    public Date getCreateTime();
		public void setCreateTime(Date createTime);


	   /** 获取事件消息最近一次发送时间。
	     * @return 时间。
	     */
	    public Date getSendTime();
		public void setSendTime(Date sendTime);
	    	    
	    /**
	     * Result of the latest delivery as an int code; the meaning of each value is left to
	     * implementations.
	     */
	    public int getResult();
		public void setResult(int result);

		/**如订阅时候的设置不同在最大重试次数用订阅者的定义
	     * 
	     */
		public int getMaxRetryCount();
		public void setMaxRetryCount(int maxRetryCount);

		 /**
	     * 重试间隔
	     */
		public int getRetryInterval();
		public void setRetryInterval(int retryInterval);
	
	    
	    /**设置消息超过多长时间没有发送则丢弃
		     * 
		     */
	public int getValidTime();
	public void setValidTime(int validTime);
	
	
	   /** 重试策略类,若指定会采用不同的知道策略,。
	    */
	    public String getPolicyClass();
	    public void setPolicyClass(String policyClass);
	    

}
