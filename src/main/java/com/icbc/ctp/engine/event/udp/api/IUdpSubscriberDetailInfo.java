package com.icbc.ctp.engine.event.udp.api;

import com.icbc.ctp.engine.event.api.subscribe.ISubscriberDetailInfo;

/**
 * UDP方式的订阅者详细信息。
 * 
 */
public interface IUdpSubscriberDetailInfo extends ISubscriberDetailInfo
{
	/**
	 * @return 返回 UDP发布的地址组地址。
	 */
	public String getMulticastAddress();
	
	/**
	 * @param multicastAddress 要设置的 UDP发布的地址组地址。
	 */
	public void setMulticastAddress(String multicastAddress);
	
	/**
	 * @return 返回 UDP发布的地址组端口。
	 */
	public int getMulticastPort();

	/**
	 * @param multicastPort 要设置的 UDP发布的地址组端口。
	 */
	public void setMulticastPort(int multicastPort);
}
