package com.icbc.ctp.engine.event.api.cs;

/***
 * 事件共共公共方法调用器
 *
 */
public interface IEventCommonServiceInvoker {

	/** 判断是否适合处理.
	 * @param request 传递方法参数。
	 * @return true - 处理；false - 不处理。
	 */
	public boolean accept(Object request);
	
	/** 调用。
	 * @param request 调用参数。
	 * @return 返回字节数组。
	 */
	public byte[] invoke(Object request);

}
