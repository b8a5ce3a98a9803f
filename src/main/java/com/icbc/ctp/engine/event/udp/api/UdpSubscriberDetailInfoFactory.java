/*
 * Lazily creates one shared factory through FactoryFinder, keyed by this class's name and
 * defaulting to DefaultUdpSubscriberDetailInfoFactory. The volatile field and double-checked
 * locking make the lookup run once. If the lookup throws, instance stays null and the next call
 * retries.
 */
package com.icbc.ctp.engine.event.udp.api;

import com.icbc.ctp.engine.event.spi.FactoryFinder;
import com.icbc.ctp.engine.event.udp.impl.DefaultUdpSubscriberDetailInfoFactory;

/**
 * Udp订阅者详细信息工厂。
 * 
 */
public abstract class UdpSubscriberDetailInfoFactory
{
	private static volatile UdpSubscriberDetailInfoFactory instance;
	
	/**
	 * @return the 获得工厂单例。
	 */
	public static UdpSubscriberDetailInfoFactory getInstance()
	{
		if (instance == null)
		{
			synchronized (UdpSubscriberDetailInfoFactory.class)
			{
				if (instance == null)
				{
					instance = FactoryFinder.find(UdpSubscriberDetailInfoFactory.class.getName(), 
							DefaultUdpSubscriberDetailInfoFactory.class.getName(), 
							UdpSubscriberDetailInfoFactory.class.getClassLoader());
				}
			}
		}
		return instance;
	}
	
	/**
	 * 创建一个全新的 Udp订阅者详细信息。
	 * 
	 */
	public abstract IUdpSubscriberDetailInfo newDetailInfo();
}
