/*
 * Read-only description of an event type: identity, name, type, alarm settings and extension
 * properties, plus optional delivery limits. Each numeric limit comes with a property key constant
 * and a matching *_NONE_VALUE constant equal to Integer.MIN_VALUE, which serves as the "none"
 * marker for that getter.
 */
package com.icbc.ctp.engine.event.api;

import com.icbc.ctp.utility.ExtProperty;

import java.io.Serializable;

public interface IEventDefinition extends Serializable {

	String getId() ;

	String getName() ;

	String getDescription() ;

	String getType() ;

	String getAlarmType() ;

	String getAlarmLevel() ;

	ExtProperty getExtProperty() ;

	/**设置消息超过多长时间没有发送则丢弃
     * 
     */
static final String VALID_TIME = "VALID_TIME";
static final int VALID_TIME_NONE_VALUE = Integer.MIN_VALUE;

public int getValidTime() ;

	/**达到最大重试次数，依然失败则丢弃
     * 
     */
	static final String MAX_RETRY_COUNT = "MAX_RETRY_COUNT";
	static final int MAX_RETRY_COUNT_NONE_VALUE = Integer.MIN_VALUE;

	public int getMaxRetryCount() ;

 /**
     * 重试间隔
     */
	static final String RETRY_INTERVAL = "RETRY_INTERVAL";
	static final int RETRY_INTERVAL_NONE_VALUE = Integer.MIN_VALUE;
	
	public int getRetryInterval() ;
	
   /** 重试策略类,若指定会采用不同的知道策略,。
    */
    static final String POLICY_CLASS = "POLICY_CLASS";
   public String getPolicyClass();
    
}
