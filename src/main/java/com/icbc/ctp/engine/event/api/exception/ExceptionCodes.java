package com.icbc.ctp.engine.event.api.exception;

/**
 * ClassName:ExceptionCodes
 *
 */
public class ExceptionCodes{
	/** 没有找到指定的 eventService 异常 */
	public static final String NOT_FOUND_EVENTERVICE         = R_EX_CODE("003");
	
	/** 重复注册 eventService */
	public static final String DUPLICATE_EVENTSERVICE        = R_EX_CODE("004");
	
	/** NULL POINTER */
	public static final String NULL_POINTER        = R_EX_CODE("005");
	
	/** 没有找到事件服务代码异常 */
	public static final String NOT_FOUND_EVENT_SERVICE_CODE  = R_EX_CODE("011");
	
	/**没有找到EventService对象异常*/
	public static final String NOT_FOUND_EVENT_SERVICE       = R_EX_CODE("012");
	
	/** JMS发送异常*/
	public static final String JMS_SEND_ERROR = R_EX_CODE("110");
	
	/** UDP发送异常*/
	public static final String UDP_SEND_ERROR = R_EX_CODE("111");
  
   /** 统一异常配置前缀 */
 	private static final String EX_PREFIX             	= "300032";
 	
 	/**
     * 根据 错误码后缀 组装标准错误码.
     * 
     * @param code 错误码后缀
     * @return 标准错误码
     */
    private static String R_EX_CODE(String code) {
        // EX_PREFIX is a compile-time constant, so it is already set when the constants above call
        // this. For example, suffix "003" gives "300032003": six prefix digits plus three suffix
        // digits.
        return EX_PREFIX + code;
    }
}
